/*
 * Shows one linked group card. bindHomeInfo fills the logo, name, channel, creator logo,
 * description and a horizontal guest list with stacked guest logos, or shows an empty hint when no
 * info is given. setData switches the same view to a countdown: it inflates the countdown stub,
 * hides the card parts and starts the timer. The timer's end is passed to the callback set by
 * setOnCountdownEndListener. initViews looks up every child once, so both bind methods only toggle
 * visibility and set content.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.QJRecommendHomeGuestAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

public class CusQuanLinkView extends RelativeLayout {

    private Context context;

    private TextView titleView, channelView;

    private TextView descView;

    private RoundedImageView homeHead;

    private CircularLogoImage creatorLogo;

    private LinearLayout guestContainer;

    private RecyclerView personList;

    private RelativeLayout topLine, bottomLine, upLayout;

    private LinearLayout noLinkLayout;

    private TextView noLinkHint;

    private StackLogosView logoStack;

    /**
     * The countdown's end listener calls this with no null check, so setOnCountdownEndListener
     * must be called before the countdown can finish.
     */
    private CountdownEndCallback endCallback;

    private CountdownView countdownView;
    private ViewStub countdownStub;


    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs once per
     * instance.
     */
    public CusQuanLinkView(Context context) {
        this(context, null);
    }

    public CusQuanLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusQuanLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.item_quan_link_fragment, this);
        titleView = findViewById(R.id.tv_title);
        channelView = findViewById(R.id.tv_channel);
        guestContainer = findViewById(R.id.ll_guest);
        personList = findViewById(R.id.rlv_person);
        logoStack = findViewById(R.id.stack_logo_like);

        descView = findViewById(R.id.tv_qun_desc);
        upLayout = findViewById(R.id.rl_up);
        creatorLogo = findViewById(R.id.creator_logo);
        homeHead = findViewById(R.id.iv_home_head);
        bottomLine = findViewById(R.id.rl_bottom_line);
        topLine = findViewById(R.id.rl_top_line);
        noLinkLayout = findViewById(R.id.ll_no_link);
        noLinkHint = findViewById(R.id.tv_no_link_hint);
        countdownStub = findViewById(R.id.viewstub_countdown);
    }

    /**
     * Creates a new horizontal layout manager and adapter on each call, built on the info's guest
     * list. Tapping a guest joins the group by info.getId, which needs the context to be an
     * AbsBaseFragmentActivity; any exception from the cast or lookup is caught and printed.
     */
    private void setupGuestList(RecyclerView personList, final VirtualHomeInfo info) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        personList.setLayoutManager(layoutManager);
        QJRecommendHomeGuestAdapter guestAdapter = new QJRecommendHomeGuestAdapter(
            context, info.getGuestList());
        guestAdapter.setListener(new QJRecommendHomeGuestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (position < 0 || position > info.getGuestList().size()) {
                        return;
                    }

                    VirtualHomeMember member = info.getGuestList().get(position);
                    JoinAndQuitHomePresenter.joinHome((AbsBaseFragmentActivity) context, info.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        personList.setAdapter(guestAdapter);
        guestAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the channel label when getChannelStr for the info's type is empty.
     */
    private void bindChannel(final TextView tv, VirtualHomeInfo info) {
        if (StringUtil.isNotEmpty(info.getChannelStr(info.getType()))) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(info.getChannelStr(info.getType()));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * The top and bottom lines are hidden first so a reused view starts clean. A position of 1
     * selects the first hint text and shows the bottom line; any other value selects the second
     * hint and keeps the bottom line hidden.
     */
    public void bindHomeInfo(VirtualHomeInfo info, int position) {
        topLine.setVisibility(GONE);
        bottomLine.setVisibility(View.GONE);
        if (info == null) {
            noLinkLayout.setVisibility(View.VISIBLE);
            upLayout.setVisibility(GONE);
            homeHead.setVisibility(View.GONE);
            if (position == 1) {
                noLinkHint.setText("本圈还没有下链圈子~");
            } else {
                noLinkHint.setText("本圈还没有上链圈子~");
            }
        } else {
            noLinkLayout.setVisibility(GONE);
            upLayout.setVisibility(VISIBLE);
            homeHead.setVisibility(View.VISIBLE);
            bindChannel(channelView, info);
            if (StringUtil.isNotEmpty(info.getLogo())) {
                ImageLoader.getInstance().load(context, homeHead, info.getLogo());
            } else {
                ImageLoader.getInstance().load(context, homeHead, R.drawable.default_home_logo);
            }
            titleView.setText(info.getNameAddSuffix());

            // getCreator must be non-null here, since its logo is read without a check.
            creatorLogo.setLogo(this.context, info.getCreator().getLogo(), 0);
            descView.setText(StringUtil.isNotEmpty(info.getDes()) ? info.getDes() : "暂无介绍");

            // headImagelist gathers each guest's profile logo for the stacked logos and stays
            // empty when the guest list is null. The guest container is shown only when the list
            // has at least one guest.
            ArrayList<String> headImagelist = new ArrayList<>();
            //不处理创建者
            setupGuestList(personList, info);
            if (info.getGuestList() != null) {
                if (info.getGuestList().size() > 0) {
                    guestContainer.setVisibility(View.VISIBLE);
                } else {
                    guestContainer.setVisibility(View.GONE);
                }
                for (int i = 0; i < info.getGuestList().size(); i++) {
                    headImagelist.add(info.getGuestList().get(i).getProfileSimple().getLogo());
                }
            } else {
                guestContainer.setVisibility(View.GONE);
            }
            logoStack.setData(headImagelist);
            if (position == 1) {
                bottomLine.setVisibility(View.VISIBLE); //下链
            } else {
                bottomLine.setVisibility(GONE); //上链
            }
        }
    }

    /**
     * time goes to CountdownView.start, which counts it down as milliseconds. Calling
     * setVisibility on the ViewStub inflates it on first use, after which the countdown view can
     * be found by id.
     */
    public void setData(final long time) {
        countdownStub.setVisibility(View.VISIBLE);
        countdownView = findViewById(R.id.countdownView);

        noLinkLayout.setVisibility(View.GONE);
        upLayout.setVisibility(View.GONE);
        homeHead.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);

        // Starting on attach and stopping on detach keep the timer running only while the view is
        // attached to a window. The direct start below covers a view that is already attached, for
        // which no attach event follows.
        countdownView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                countdownView.start(time);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                countdownView.stop();
            }
        });
        if (ViewCompat.isAttachedToWindow(countdownView)) {
            countdownView.start(time);
        }
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                endCallback.onCountdownEnd();
            }
        });
    }

    public void setOnCountdownEndListener(CountdownEndCallback callback) {
        this.endCallback = callback;
    }


    public interface CountdownEndCallback {

        void onCountdownEnd();
    }
}
