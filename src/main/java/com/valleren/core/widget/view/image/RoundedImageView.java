/*
 * An ImageView that wraps its image, and its background when mutateBackground is set, in
 * RoundedDrawable. The drawable, not the view, then applies the corners, border, oval shape and
 * scale type. Each setting lives in a field. Most setters that change a field push every setting
 * to the current drawables through updateDrawable, which also recurses into the layers of a
 * LayerDrawable. The image setters convert their input with RoundedDrawable before passing it to
 * the superclass. For every scale type except MATRIX, the view's own scale type is forced to
 * FIT_XY.
 */
package com.valleren.core.widget.view.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.valleren.core.AppResources;

public class RoundedImageView extends AppCompatImageView {
    /**
     * Indexed directly by the integer read from android:scaleType, so the order must match that
     * attribute's enum values.
     */
    private static final ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[]{ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};
    private Drawable backgroundDrawable;
    /**
     * Protected so subclasses can assign it directly. A direct assignment skips updateDrawable, so
     * the current drawables keep their old radius until another setter pushes the settings again.
     */
    protected float cornerRadius;
    private float borderWidth;
    private ColorStateList borderColors;
    /**
     * Only when this is true is the background wrapped and rounded.
     */
    private boolean mutateBackground;
    private boolean oval;
    protected Drawable imageDrawable;
    private ScaleType scaleType;
    /**
     * 0 means the image did not come from a resource. setImageResource compares against this value
     * to skip reloading the same id.
     */
    private int resourceId;

    public RoundedImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cornerRadius = 10.0F;
        this.borderWidth = 0.0F;
        this.borderColors = ColorStateList.valueOf(-1);
        this.oval = false;
        this.mutateBackground = false;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleables.RoundedImageView, defStyle, 0);
        int index = typedArray.getInt(AppResources.Styleables.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            this.setScaleType(scaleTypes[index]);
        } else {
            this.setScaleType(ScaleType.FIT_CENTER);
        }

        // Missing dimensions come back as -1. A negative radius falls back to getDefaultRadius().
        // Because that method can be overridden and runs during this constructor, an override that
        // reads its own fields sees their Java defaults here.
        this.cornerRadius = (float)typedArray.getDimensionPixelSize(AppResources.Styleables.RoundedImageView_riv_corner_radius, -1);
        this.borderWidth = (float)typedArray.getDimensionPixelSize(AppResources.Styleables.RoundedImageView_riv_border_width, -1);
        if(this.cornerRadius < 0.0F) {
            this.cornerRadius = this.getDefaultRadius();
        }

        if(this.borderWidth < 0.0F) {
            this.borderWidth = 0.0F;
        }

        // A missing border color falls back to the same single-color list the constructor started
        // with.
        this.borderColors = typedArray.getColorStateList(AppResources.Styleables.RoundedImageView_riv_border_color);
        if(this.borderColors == null) {
            this.borderColors = ColorStateList.valueOf(-1);
        }

        this.mutateBackground = typedArray.getBoolean(AppResources.Styleables.RoundedImageView_riv_mutate_background, false);
        this.oval = typedArray.getBoolean(AppResources.Styleables.RoundedImageView_riv_oval, false);
        this.updateImageDrawable();
        // Re-applies whatever is stored in backgroundDrawable, now that mutateBackground has been
        // read from the attributes.
        this.setBackgroundDrawable(this.backgroundDrawable);
        typedArray.recycle();
    }

    protected float getDefaultRadius() {
        return 10.0F;
    }

    /**
     * Returns null when there are no resources. If loading fails, resourceId is reset to 0 so the
     * next setImageResource call with the same id tries again. d is then null, and the method
     * returns whatever fromDrawable gives for null.
     */
    private Drawable loadDrawable() {
        Resources resources = this.getResources();
        Drawable d = null;
        if(resources != null) {
            if(this.resourceId != 0) {
                try {
                    d = resources.getDrawable(this.resourceId);
                } catch (Exception e) {
                     Log.w("RoundedImageView", "Unable to find resource: " + this.resourceId, e);
                    this.resourceId = 0;
                } catch (OutOfMemoryError e) {
                    Log.w("RoundedImageView", "Unable to find resource: " + this.resourceId, e);
                    this.resourceId = 0;
                }
            }

            d = RoundedDrawable.fromDrawable(d);
        }

        return d;
    }

    /**
     * A RoundedDrawable receives all five settings in one chain. A LayerDrawable has each of its
     * layers updated recursively. Any other drawable is left unchanged.
     */
    private void updateDrawable(Drawable d) {
        if(d != null) {
            if(d instanceof RoundedDrawable) {
                ((RoundedDrawable)d).setScaleType(this.scaleType).setCornerRadius(this.cornerRadius).setBorderWidth(this.borderWidth).setBorderColors(this.borderColors).setOval(this.oval);
            } else if(d instanceof LayerDrawable) {
                LayerDrawable ld = (LayerDrawable)d;
                int num = ld.getNumberOfLayers();

                for(int i = 0; i < num; ++i) {
                    Drawable drawable = ld.getDrawable(i);
                    this.updateDrawable(drawable);
                }
            }
        }

    }

    /**
     * With force true, the background is wrapped again, as needed after a new one is set. With
     * false, only the settings of the already-wrapped background are refreshed.
     */
    private void updateBackground(boolean force) {
        if(this.mutateBackground) {
            if(force) {
                this.backgroundDrawable = RoundedDrawable.fromDrawable(this.backgroundDrawable);
            }

            this.updateDrawable(this.backgroundDrawable);
        }

    }

    private void updateImageDrawable() {
        this.updateDrawable(this.imageDrawable);
    }

    /**
     * Redraws on every state change, such as pressed or focused, so anything drawn from the
     * state-dependent border colors is refreshed.
     */
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate();
    }

    public int getBorderColor() {
        return this.borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
        return this.borderColors;
    }

    public float getBorderWidth() {
        return this.borderWidth;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public ScaleType getScaleType() {
        // Returns the requested scale type, not the FIT_XY that may have been passed to the
        // superclass.
        return this.scaleType;
    }

    @Override
    public void setBackground(Drawable background) {
        this.setBackgroundDrawable(background);
    }

    /**
     * setBackground routes here too, so both APIs store the background, round it when
     * mutateBackground is set, and only then hand it to the superclass.
     */
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        this.updateBackground(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public void setBorderColor(int color) {
        this.setBorderColor(ColorStateList.valueOf(color));
    }

    public void setBorderColor(ColorStateList colors) {
        // An equal color list is skipped entirely. A redraw is requested only when the border is
        // actually visible.
        if(!this.borderColors.equals(colors)) {
            this.borderColors = colors != null?colors:ColorStateList.valueOf(-1);
            this.updateImageDrawable();
            this.updateBackground(false);
            if(this.borderWidth > 0.0F) {
                this.invalidate();
            }

        }
    }

    /**
     * An int argument selects this resource overload, so setBorderWidth(2) looks up resource id 2.
     * Pass 2f to set pixels.
     */
    public void setBorderWidth(int resId) {
        this.setBorderWidth(this.getResources().getDimension(resId));
    }

    public void setBorderWidth(float width) {
        if(this.borderWidth != width) {
            this.borderWidth = width;
            this.updateImageDrawable();
            this.updateBackground(false);
            // The cached border of the image drawable is invalidated so it is rebuilt at the new
            // width.
            if(this.imageDrawable != null && this.imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable)this.imageDrawable).invalidateBorder();
            }

            this.invalidate();
        }

    }

    public void setCornerRadius(int resId) {
        this.setCornerRadius(this.getResources().getDimension(resId));
    }

    /**
     * Unlike setBorderWidth, no invalidate is requested here.
     */
    public void setCornerRadius(float radius) {
        if(this.cornerRadius != radius) {
            this.cornerRadius = radius;
            this.updateImageDrawable();
            this.updateBackground(false);
        }

    }

    public void setImageBitmap(Bitmap bm) {
        // Clearing resourceId lets a later setImageResource call with the previous id load that id
        // again.
        this.resourceId = 0;
        this.imageDrawable = RoundedDrawable.fromBitmap(bm);
        this.updateImageDrawable();
        super.setImageDrawable(this.imageDrawable);
    }

    public void setImageDrawable(Drawable drawable) {
        this.resourceId = 0;
        this.imageDrawable = RoundedDrawable.fromDrawable(drawable);
        this.updateImageDrawable();
        super.setImageDrawable(this.imageDrawable);
    }

    public void setImageResource(int resId) {
        // Passing the id already shown does nothing.
        if(this.resourceId != resId) {
            this.resourceId = resId;
            this.imageDrawable = this.loadDrawable();
            this.updateImageDrawable();
            super.setImageDrawable(this.imageDrawable);
        }

    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The superclass loads the URI into its own drawable. That drawable is then read back and
        // wrapped through setImageDrawable.
        this.setImageDrawable(this.getDrawable());
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        this.updateImageDrawable();
        this.updateBackground(false);
        this.invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        // Callers must pass a non-null scale type.
        assert scaleType != null;

        if(this.scaleType != scaleType) {
            this.scaleType = scaleType;
            // the rounded drawable applies the scale type itself, so the view just stretches it
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            this.updateImageDrawable();
            this.updateBackground(false);
            this.invalidate();
        }

    }
}
