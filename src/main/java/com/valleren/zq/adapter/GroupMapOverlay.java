/*
 * Places group action markers on a Baidu map, merging actions that lie within distanceThreshold of
 * one another into one marker that shows how many it covers. The constructor and updateActions
 * both run clusterNearby on a copy of the incoming list. updateActions also collects the ids from
 * the previous round that are now gone, and refreshMarkers then redraws each visible action and
 * removes those stale markers. Markers are kept in markers keyed by action id. Each marker is
 * built asynchronously: Glide loads the background image, then the profile logo, and only then is
 * the view rendered and added.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupMapAction;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMapOverlay {

    /**
     * Actions drawn by addAllMarkers and refreshMarkers.
     */
    private ArrayList<GroupMapAction> visibleActions;
    /**
     * Working list that clusterNearby shrinks in place, keeping only the anchor of each cluster.
     */
    private ArrayList<GroupMapAction> clusteredActions;
    /**
     * Actions from the last round whose ids are absent now; refreshMarkers removes their markers
     * and then empties this list.
     */
    private ArrayList<GroupMapAction> removedActions;
    /**
     * Snapshot of the last round's clustered actions, used by updateActions to detect removals.
     */
    private ArrayList<GroupMapAction> previousActions;
    private BaiduMap baiduMap;
    private Context context;
    /**
     * Compared with BitmapUtils.calcDistance results; pairs at or below this value are merged.
     */
    private double distanceThreshold = 10d;
    /**
     * Keys are the action id as a string. A later put for the same id replaces the entry but
     * leaves the older marker on the map.
     */
    private HashMap<String, Marker> markers = new HashMap<>();

    public GroupMapOverlay(Context context, BaiduMap baiduMap, ArrayList<GroupMapAction> actions) {
        this.visibleActions = new ArrayList<>();
        this.clusteredActions = new ArrayList<>();
        this.removedActions = new ArrayList<>();
        this.previousActions = new ArrayList<>();
        this.context = context;
        this.baiduMap = baiduMap;
        clusteredActions.clear();
        clusteredActions.addAll(actions);
        clusterNearby();
        visibleActions.clear();
        visibleActions.addAll(clusteredActions);
        previousActions.addAll(clusteredActions);
    }

    private void addMarker(GroupMapAction action, int index) {
        double x = action.getLat();
        double y = action.getLng();
        // Latitude is passed first, as LatLng expects.
        LatLng mapPoint = new LatLng(x, y);
        addMarkerView(action, mapPoint);
    }

    /**
     * Greedy clustering. Each remaining action absorbs every later action within the threshold of
     * itself, not of the whole cluster. For example, with A–B 5, A–C 15 and B–C 5, A absorbs B and
     * B is removed, so C stays a separate marker although it is close to B.
     */
    private void clusterNearby() {

        // Counts restart at one so that running again over action objects from an earlier call
        // does not add onto old totals.
        for (int i = 0; i < clusteredActions.size(); i++) {
            clusteredActions.get(i).setMarkerRepeatNum(1);
        }
        for (int i = 0; i < clusteredActions.size(); i++) {
            GroupMapAction action = clusteredActions.get(i);
            ArrayList<GroupMapAction> repeatActionList = new ArrayList<>();
            for (int j = i + 1; j < clusteredActions.size(); j++) {
                GroupMapAction action1 = clusteredActions.get(j);
                double distance = BitmapUtils.calcDistance(action.getLat(),
                        action.getLng(), action1.getLat(), action1.getLng());
                if (distance <= distanceThreshold) {
                    // On the first match the anchor itself goes into the list, so dyList holds the
                    // anchor followed by the actions it absorbed.
                    if (repeatActionList.size() == 0) {
                        repeatActionList.add(action);
                    }
                    repeatActionList.add(action1);
                    // Counts add up, so an absorbed action brings its own count along.
                    action.setMarkerRepeatNum(action.getMarkerRepeatNum() + action1.getMarkerRepeatNum());
                    action.setDyList(repeatActionList);
                    // Removing at j shifts the next element into j, so j is stepped back to avoid
                    // skipping it.
                    clusteredActions.remove(j);
                    j--;
                }
            }
        }

    }

    public void addAllMarkers() {
        if (visibleActions != null && visibleActions.size() > 0) {
            for (int i = 0; i < visibleActions.size(); i++) {
                addMarker(visibleActions.get(i), i);
            }
        }
    }

    public void zoomTo(float zoom) {
        // Any exception from building or animating the zoom is swallowed, and nothing happens when
        // there is no map.
        try {
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
            if (baiduMap != null && msu != null) {
                baiduMap.animateMapStatus(msu);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A marker is placed only after the background image has loaded. An action without a media
     * resource gets no marker.
     */
    protected void addMarkerView(final GroupMapAction action, final LatLng mapPoint) {
        //初始化view，并绑定视图元素
        final View markerView = LayoutInflater.from(context).inflate(R.layout.marker_view, null);
        final CircularImage logoImg = (CircularImage) markerView.findViewById(R.id.logo_img);
        final ImageView bgLogoImg = (ImageView) markerView.findViewById(R.id.bg_logo_img);
        TextView markerInfoText = (TextView) markerView.findViewById(R.id.marker_info_text);
        LinearLayout bgLyout = (LinearLayout) markerView.findViewById(R.id.bgLyout);
        //填充数据
        if(action.getMarkerRepeatNum() == 1){
            markerInfoText.setVisibility(View.GONE);
        }else{
            markerInfoText.setVisibility(View.VISIBLE);
            markerInfoText.setText(action.getMarkerRepeatNum() + "");
        }
        String url = null;
        if(action.getMediaResource() != null){
            url = action.getMediaResource().getFilePath();
            // Non-GIF images are requested at size 120 through getSizedUrl; GIF paths are only
            // resolved.
            if(!url.endsWith(".gif")){
                url = ImageUrls.getSizedUrl(action.getMediaResource().getFilePath(), 120);
            }else{
                url = ImageUrls.resolveUrl(action.getMediaResource().getFilePath());
            }
            try {
                Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(resource != null){
                            bgLogoImg.setImageBitmap(resource);
                            // The profile logo loads second. default_boy is used when there is no
                            // profile or the load yields null. Each branch calls placeMarker, so
                            // the rendered marker includes both images.
                            if(action.getProfile() != null){
                                String url = ImageUrls.getMediumUrl(action.getProfile().getLogo());
                                Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        //当成功的时候显示图片，否则显示一个默认图片
                                        if(resource != null){
                                            logoImg.setImageBitmap(resource);
                                            placeMarker(markerView, mapPoint, action);
                                        }else{
                                            logoImg.setImageResource(R.drawable.default_boy);
                                            placeMarker(markerView, mapPoint, action);
                                        }
                                    }
                                });
                            }else{
                                logoImg.setImageResource(R.drawable.default_boy);
                                placeMarker(markerView, mapPoint, action);
                            }
                        }
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * The view is rendered to a bitmap here, so later changes to markerView do not reach the map.
     * The action is stored in the marker's extra info under "marker_bundle_data" so marker
     * handlers can read it back.
     */
    private void placeMarker(View markerView, LatLng mapPoint, GroupMapAction action) {
        BitmapDescriptor custom = BitmapDescriptorFactory.fromView(markerView);
        MarkerOptions options = new MarkerOptions().position(mapPoint).icon(custom);
        Marker marker;
        marker = (Marker) baiduMap.addOverlay(options);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("marker_bundle_data", action);
        marker.setExtraInfo(mBundle);
        markers.put(action.getId() + "", marker);
    }

    /**
     * A message with what 1 and an action in obj redraws that action's marker once. The action is
     * then flagged with setMarker(true), so later messages for it are ignored. The flag is set
     * before the asynchronous marker is actually placed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {

                case 1:
                    try{
                        GroupMapAction action2 = (GroupMapAction) message
                                .obj;
                        if (action2 != null) {
                            if (!action2.isMarker()) {
                                if (markers.get(action2.getId() + "") != null) {
                                    markers.get(action2.getId() + "").remove();
                                }
                                addMarker(action2, 0);
                                action2.setMarker(true);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the lists change here; the map is untouched until refreshMarkers runs. Removal is
     * decided by comparing ids of the previous and new clustered actions.
     */
    public void updateActions(ArrayList<GroupMapAction> list) {
        clusteredActions.clear();
        clusteredActions.addAll(list);
        clusterNearby();
        // 找到移除的点
        removedActions.clear();
        for (int i = 0; i < previousActions.size(); i++) {
            boolean not_used = true;
            for (int j = 0; j < clusteredActions.size(); j++) {
                if (previousActions.get(i).getId() == clusteredActions.get(j)
                        .getId()) {
                    not_used = false;
                }
            }
            if (not_used) {
                removedActions.add(previousActions.get(i));
            }
        }

        // 更新action
        visibleActions = clusteredActions;
        previousActions.clear();
        previousActions.addAll(visibleActions);
    }

    /**
     * Every visible action is redrawn, even if unchanged. An existing marker is taken off the map
     * first, and the new one replaces the map entry when its images finish loading. An exception
     * stops the rest of the loop and is only printed.
     */
    public void refreshMarkers() {
        try {
            // 加载新点，并删除需要移除的点
            for (int i = 0; i < visibleActions.size(); i++) {
                GroupMapAction action = visibleActions.get(i);

                if (markers.get(action.getId() + "") == null) {
                    addMarker(action, i);
                } else {
                    markers.get(action.getId() + "").remove();
                    addMarker(action, i);
                }
            }
            // 删除marker
            for (GroupMapAction action : removedActions) {
                if (markers.get(action.getId() + "") != null) {
                    markers.get(action.getId() + "").remove();
                    markers.remove(action.getId() + "");
                }
            }
            // Cleared so a later refresh does not try to remove the same markers again.
            removedActions.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
