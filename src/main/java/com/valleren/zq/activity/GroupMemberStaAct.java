/*
 * Shows statistics for one chat group: a male/female ratio bar, a horizontal strip of selected
 * members, and two grids of member counts by constellation and by city. initViews reads the group
 * id, binds the views, then reload loads the group's members, sorts them by last active time
 * (newest first) and requests the room statistics over HTTP. The JSON reply is turned into the
 * gender bar, the member strip and the two grids, where small counts are folded into a "更多" cell.
 * Tapping a grid cell opens either a member list, filtered through the static filterIds array, or
 * the "更多" screen. An event bus subscription reloads everything when a matching group update
 * arrives.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupMemberStaAdapter;
import com.valleren.zq.adapter.MemberStaAdapter;
import com.valleren.zq.adapter.MemberStaAdapter2;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.MemberSta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class GroupMemberStaAct extends AbsBaseFragmentActivity {
    /**
     * Read from the "ARG_GROUP_ID" extra, defaulting to 0, and passed to every screen opened from
     * here.
     */
    private long groupId;
    private ChatGroup group;
    /**
     * The group's members in last-active order, replaced on each reload. Its size is the
     * denominator of the gender rate and is also handed to the city adapter and to the city "更多"
     * screen.
     */
    private ArrayList<GroupMember> members;
    /**
     * Members kept by filterMembersByIds from the "max5" id list; this is the list backing the
     * horizontal recycler.
     */
    private ArrayList<GroupMember> filteredMembers;
    private TextView boyLabel;
    private TextView girlLabel;
    /**
     * Display width in pixels, set in setupViews; the gender bar and the grid paddings are derived
     * from it.
     */
    private int screenWidth;
    private Topbar topbar;
    private RecyclerView recyclerView;
    private GroupMemberStaAdapter memberAdapter;
    private LinearLayoutManager layoutManager;

    private MemberStaAdapter2 constellationAdapter;
    private MemberStaAdapter cityAdapter;

    private NoScrollGridView cityGrid;
    private NoScrollGridView constellationGrid;

    /**
     * Index k holds the name for server key k+1. Key "0" is the "其他" bucket and has no entry here.
     */
    public static String[] constellations = {"白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座",
            "水瓶座", "双鱼座"};

    /**
     * Entry for the city key that is an empty string, or null when the reply has no such key. It
     * is passed as "nulData" to the "更多" screen.
     */
    private MemberSta cityOther;
    private MemberSta constellationOther;//其他

    /**
     * Entries that collapseStats moved out of the grid, as copies; they are shown on the "更多"
     * screen.
     */
    private ArrayList<MemberSta> constellationMore = new ArrayList<MemberSta>();//更多

    /**
     * One entry per named constellation key present in the reply, before sorting and collapsing.
     */
    private ArrayList<MemberSta> constellationItems = new ArrayList<MemberSta>();

    private ArrayList<MemberSta> cityMore = new ArrayList<MemberSta>();//更多
    private ArrayList<MemberSta> cityItems = new ArrayList<MemberSta>();

    /**
     * What the grids actually show: the leading entries plus an optional "更多" entry.
     */
    private ArrayList<MemberSta> constellationList = new ArrayList<MemberSta>();
    private ArrayList<MemberSta> cityList = new ArrayList<MemberSta>();

    /**
     * Built by initComparator, which reload calls before sortMembers uses it.
     */
    private Comparator<GroupMember> memberComparator;

    /**
     * BigDecimal rounds half up at two places; for example 0.375f is exact in binary and becomes
     * 0.38.
     */
    private float roundTwoDecimals(float f) {
        BigDecimal bg = new BigDecimal(f);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Only totalMale and members.size() decide the split; totalFemale and totalSecret are not
     * read. The girl share is therefore 100 minus the boy share, so members of unknown gender
     * count on the girl side. Example: 30 males of 80 members gives 0.375, rounded to 0.38, so the
     * labels read "38.0%" and "62.0%".
     */
    private void updateGenderBar(int totalMale, int totalFemale,
                                 int totalSecret) {
        int total = members.size();
        float maleRate = ((float) totalMale) / total;
        maleRate = roundTwoDecimals(maleRate);
        boyLabel.setText(roundTwoDecimals(maleRate * 100) + "%");
        girlLabel.setText(roundTwoDecimals(100 - roundTwoDecimals(maleRate * 100)) + "%");

        /* male */
        Paint boyPaint = new Paint();
        // Each label's text is measured with a plain Paint at the label's own text size, so the
        // bar can reserve room for each percentage.
        boyPaint.setTextSize(boyLabel.getTextSize());
        float boyLength = boyPaint.measureText(boyLabel.getText().toString());

        /* female */
        Paint girlPaint = new Paint();
        girlPaint.setTextSize(girlLabel.getTextSize());
        float girlLength = girlPaint.measureText(girlLabel.getText().toString());
        // The usable bar is the screen width less 20dp. boyWidth is the pixel width given to the
        // boy label.
        float width = screenWidth - DensityUtil.dpToPx(context, 20.0F);
        // width of the male part of the bar, kept between 10% and 90%
        float boyWidth;
        // The boy part is clamped to between a tenth and nine tenths of the bar; a rate of 0.05,
        // for example, still gets width/10.
        if (maleRate < 0.1) {
            boyWidth = width / 10;

        } else if (maleRate > 0.9) {
            boyWidth = (width / 10) * 9;

        } else {
            boyWidth = maleRate * width;
        }

        // leave room for both labels' texts
        if (boyWidth > DensityUtil.dpToPx(context, 25.0F) + boyLength + 20 && width - boyWidth < DensityUtil.dpToPx(context, 40.0F) + girlLength + 20) {
            boyWidth = width - girlLength - DensityUtil.dpToPx(context, 25.0F) - 20;
            girlLabel.setPadding(10, 0, DensityUtil.dpToPx(context, 5.0F), 0);
            boyLabel.setPadding(DensityUtil.dpToPx(context, 5.0F), 0, 50, 0);
        } else if (boyWidth < DensityUtil.dpToPx(context, 40.0F) + boyLength + 20) {
            boyWidth = DensityUtil.dpToPx(context, 30.0F) + boyLength + 20;
            girlLabel.setPadding(10, 0, DensityUtil.dpToPx(context, 5.0F), 0);
            boyLabel.setPadding(DensityUtil.dpToPx(context, 5.0F), 0, 30, 0);
        }

        // The width is applied as fixed layout params on boyLabel, with the height matching the
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) boyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        boyLabel.setLayoutParams(params);
    }

    /**
     * getIds holds JSON array text such as "[3,7,12]". The brackets are stripped and the rest is
     * split on commas into the static filterIds, giving {"3","7","12"}; "[5]" gives {"5"}.
     * MyFilter reads that array when the list screen applies the filter.
     */
    private void openMemberList(MemberSta sta) {
        String ids = sta.getIds().replaceAll("\\[", "").replaceAll("]", "");
        if (ids.trim().contains(",")) {
            filterIds = ids.trim().split(",");
        } else {
            filterIds = new String[1];
            filterIds[0] = ids.trim();
        }
        // MyFilter holds no data of its own; it works from filterIds, which is why filterIds must
        // be set before the intent is sent.
        MyFilter filter = new MyFilter();
        Intent intent = new Intent(context, GroupMemberStaListAct.class);
        intent.putExtra("ARG_TITLE", sta.getName());
        intent.putExtra("ARG_GROUP_ID", groupId);
        intent.putExtra("ARG_FILTER", filter);
        startActivity(intent);
    }

    /**
     * Appends a named city entry; sorting and collapsing happen later in parseCity.
     */
    private void addCityStat(String memberIds, String name, int number) {
        MemberSta item = new MemberSta();
        item.setIds(memberIds);
        item.setNumber(number);
        item.setName(name);
        cityItems.add(item);
    }

    /**
     * con stores the server key from 1 to 12, so a cell can be traced back to its constellation.
     */
    private void addConstellationStat(String memberIds, String name, int number, int con) {
        MemberSta item = new MemberSta();
        item.setIds(memberIds);
        item.setNumber(number);
        item.setName(name);
        item.setCon(con);
        constellationItems.add(item);
    }

    /**
     * source must already be sorted by count, largest first; both callers sort before calling.
     * Entries kept for the grid go into target, copies of folded entries go into other, and
     * othersCount is the size of the unnamed bucket.
     */
    private void collapseStats(ArrayList<MemberSta> target,
                               ArrayList<MemberSta> source,
                               ArrayList<MemberSta> other,
                               int othersCount) {
        int curSum = 0;
        if (source.size() > 1) {
            // When the largest count exceeds 9, every entry above 9 stays and the rest are folded.
            // Example: counts 15, 12, 4, 2 with othersCount 3 keep 15 and 12 and add a "更多" entry
            // of 9.
            if (source.get(0).getNumber() > 9) {
                for (int i = 0; i < source.size(); ++i) {
                    if (source.get(i).getNumber() > 9) {
                        target.add(source.get(i));
                    } else {
                        curSum += source.get(i).getNumber();
                        MemberSta memberSta = new MemberSta();
                        memberSta.setIds(source.get(i).getIds());
                        memberSta.setNumber(source.get(i).getNumber());
                        memberSta.setName(source.get(i).getName());
                        memberSta.setCon(source.get(i).getCon());
                        other.add(memberSta);
                    }
                }
            } else {
                // When no count exceeds 9, only the first two stay. Example: counts 5, 3, 2, 1
                // with othersCount 0 keep 5 and 3 and add a "更多" entry of 3.
                for (int i = 0; i < source.size(); ++i) {
                    if (i < 2) {
                        target.add(source.get(i));
                    } else {
                        curSum += source.get(i).getNumber();
                        MemberSta m = new MemberSta();
                        m.setIds(source.get(i).getIds());
                        m.setNumber(source.get(i).getNumber());
                        m.setName(source.get(i).getName());
                        m.setCon(source.get(i).getCon());
                        other.add(m);
                    }
                }
            }
        } else {
            // With zero or one entry nothing is folded, so "更多" can only come from othersCount.
            target.addAll(source);
        }
        // The "更多" entry gets ids "0" and the folded sum plus othersCount. It is added only when
        // that total is nonzero.
        if (curSum != 0 || othersCount != 0) {
            MemberSta item = new MemberSta();
            item.setIds("0");
            item.setNumber(curSum + othersCount);
            item.setName("更多");
            target.add(item);
        }
    }

    /**
     * All four pieces of state are cleared first, so a reload starts fresh. Counts come from
     * constellationObj and member id arrays from constellationPersonObj under the same key. Key
     * "0" becomes constellationOther and is never a grid cell of its own; it only adds to "更多".
     */
    private void parseConstellation(JSONObject constellationObj,
                                    JSONObject constellationPersonObj) {
        constellationItems.clear();
        constellationMore.clear();
        constellationList.clear();
        constellationOther = null;
        if (constellationObj.has("0")) {
            constellationOther = new MemberSta();
            constellationOther.setIds(constellationPersonObj.optJSONArray("0").toString());
            constellationOther.setNumber(constellationObj.optInt("0"));
            constellationOther.setName("其他");
            constellationOther.setCon(0);
        }
        if (constellationObj.has("1")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("1").toString(),
                    constellations[0],
                    constellationObj.optInt("1"), 1);
        }
        if (constellationObj.has("2")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("2").toString(),
                    constellations[1],
                    constellationObj.optInt("2"), 2);
        }
        if (constellationObj.has("3")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("3").toString(),
                    constellations[2],
                    constellationObj.optInt("3"), 3);
        }
        if (constellationObj.has("4")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("4").toString(),
                    constellations[3],
                    constellationObj.optInt("4"), 4);
        }
        if (constellationObj.has("5")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("5").toString(),
                    constellations[4],
                    constellationObj.optInt("5"), 5);
        }
        if (constellationObj.has("6")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("6").toString(),
                    constellations[5],
                    constellationObj.optInt("6"), 6);
        }
        if (constellationObj.has("7")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("7").toString(),
                    constellations[6],
                    constellationObj.optInt("7"), 7);
        }
        if (constellationObj.has("8")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("8").toString(),
                    constellations[7],
                    constellationObj.optInt("8"), 8);
        }
        if (constellationObj.has("9")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("9").toString(),
                    constellations[8],
                    constellationObj.optInt("9"), 9);
        }
        if (constellationObj.has("10")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("10").toString(),
                    constellations[9],
                    constellationObj.optInt("10"), 10);
        }
        if (constellationObj.has("11")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("11").toString(),
                    constellations[10],
                    constellationObj.optInt("11"), 11);
        }
        if (constellationObj.has("12")) {
            addConstellationStat(
                    constellationPersonObj.optJSONArray("12").toString(),
                    constellations[11],
                    constellationObj.optInt("12"), 12);
        }
        // When only the "0" bucket exists, the grid shows a single "更多" cell carrying its count.
        if ((constellationItems == null || constellationItems.size() == 0) && constellationOther != null) {
            MemberSta memberSta = new MemberSta();
            memberSta.setIds("0");
            memberSta.setNumber(constellationOther.getNumber());
            memberSta.setName("更多");
            constellationList.add(memberSta);
        } else if (constellationItems != null && constellationItems.size() > 0) {
            // Sorts by count, largest first, with ties equal; Collections.sort is stable, so tied
            // constellations stay in key order.
            Collections.sort(constellationItems, new Comparator() {
                        public int compareByNumber(MemberSta o1, MemberSta o2) {
                            return o1.getNumber() == o2.getNumber() ? 0 : o1.getNumber() > o2.getNumber() ? -1 : 1;
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByNumber((MemberSta) o1, (MemberSta) o2);
                        }
                    }
            );
            // The unnamed bucket's count is folded into the "更多" total.
            if (constellationOther != null) {
                collapseStats(constellationList, constellationItems, constellationMore, constellationOther.getNumber());
            } else {
                collapseStats(constellationList, constellationItems, constellationMore, 0);
            }
        }
        // The adapter is refreshed even when neither case applied, so the grid then shows an empty
        // list.
        refreshConstellationAdapter();
    }

    /**
     * Only the group id and empty member lists are set up here; the lists get their contents in
     * reload.
     */
    private void initArgs() {
        groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0L);
        members = new ArrayList<>();
        filteredMembers = new ArrayList<>();
    }

    /**
     * Keys are city names; the empty-string key holds members without a city and becomes
     * cityOther. Ties after sorting keep the order in which the keys were iterated.
     */
    private void parseCity(JSONObject cityObj, JSONObject cityPersionObj) {
        cityList.clear();
        cityItems.clear();
        cityMore.clear();
        cityOther = null;
        for (Iterator<?> names = cityObj.keys(); names.hasNext(); ) {
            String name = names.next().toString();
            if (!TextUtils.isEmpty(name)) {
                addCityStat(
                        cityPersionObj.optJSONArray(name).toString(),
                        name,
                        cityObj.optInt(name, 0));
            } else {
                cityOther = new MemberSta();
                cityOther.setIds(cityPersionObj.optJSONArray(name).toString());
                cityOther.setNumber(cityObj.optInt(name, 0));
                cityOther.setName("其他");
            }
        }
        // As with constellations, an answer holding only the unnamed bucket shows one "更多" cell.
        if ((cityItems == null || cityItems.size() == 0) && cityOther != null) {
            MemberSta memberSta = new MemberSta();
            memberSta.setIds("0");
            memberSta.setNumber(cityOther.getNumber());
            memberSta.setName("更多");
            cityList.add(memberSta);
        } else if (cityItems != null && cityItems.size() > 0) {
            Collections.sort(cityItems, new Comparator() {
                        public int compareByNumber(MemberSta o1, MemberSta o2) {
                            return o1.getNumber() == o2.getNumber() ? 0 : o1.getNumber() > o2.getNumber() ? -1 : 1;
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByNumber((MemberSta) o1, (MemberSta) o2);
                        }
                    }
            );
            if (cityOther != null) {
                collapseStats(cityList, cityItems, cityMore, cityOther.getNumber());
            } else {
                collapseStats(cityList, cityItems, cityMore, 0);
            }
        }
        refreshCityAdapter();
    }

    /**
     * Must run before any statistics arrive, because updateGenderBar reads screenWidth and the
     * parse methods fill these grids.
     */
    private void setupViews() {
        topbar = (Topbar) findView(R.id.topbar);
        girlLabel = (TextView) findView(R.id.girlTv);
        boyLabel = (TextView) findView(R.id.boyTv);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        cityGrid = (NoScrollGridView) findView(R.id.cityGridView);
        constellationGrid = (NoScrollGridView) findView(R.id.conGridView);

        topbar.setTitle("群成员统计");
        topbar.setSectionsVisible(true, false, false);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        // Each grid gets side padding of a fifteenth of the screen width (a twelfth for
        // constellations) and 15dp at the bottom.
        cityGrid.setPadding(screenWidth / 15, 0, screenWidth / 15, DensityUtil.dpToPx(context, 15.0F)); // 左下右
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MemberSta sta = (MemberSta) cityAdapter.getItem(position);
                // A "更多" cell opens the other screen with the folded entries, the unnamed bucket
                // (which may be null), type 1 for city or 2 for constellation, and the group id.
                // The city branch also passes the member count. Any other cell opens a member
                // list.
                if (sta.getName().equals("更多")) {
                    Intent intent_more = new Intent(context, GroupMemberStaOthAct.class);
                    intent_more.putExtra("list", cityMore);
                    intent_more.putExtra("nulData", cityOther);
                    intent_more.putExtra("type", 1);
                    intent_more.putExtra("size", members.size());
                    intent_more.putExtra("ARG_GROUP_ID", groupId);
                    startActivity(intent_more);
                } else {
                    MemberSta singleSta = (MemberSta) cityAdapter.getItem(position);
                    openMemberList(singleSta);
                }
            }
        });

        constellationGrid.setPadding(screenWidth / 12, 0, screenWidth / 12, DensityUtil.dpToPx(context, 15.0F));
        constellationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MemberSta sta = (MemberSta) constellationAdapter
                        .getItem(position);
                if (sta.getName().equals("更多")) {
                    Intent intent_more = new Intent(context,
                            GroupMemberStaOthAct.class);
                    intent_more.putExtra("list", constellationMore);
                    intent_more.putExtra("nulData", constellationOther);
                    intent_more.putExtra("type", 2);
                    intent_more.putExtra("ARG_GROUP_ID", groupId);
                    startActivity(intent_more);
                } else {
                    MemberSta singleSta = (MemberSta) constellationAdapter
                            .getItem(position);
                    openMemberList(singleSta);
                }
            }
        });
    }

    /**
     * Expects ok, msg and data. data holds "max5", a comma-separated list of account ids, and
     * "number", which holds the gender, constellation, constellationperson, city and cityperson
     * objects. Steps run in order, and any exception, such as a missing required key from
     * getJSONObject, is printed, so the sections after it are not updated.
     */
    private void parseStats(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                JSONObject data = json.optJSONObject("data");
                filterMembersByIds(data.optString("max5"));
                JSONObject number = data.getJSONObject("number");

                // genders
                JSONObject jsonObject = number.getJSONObject("gender");
                // The count under key "0" is read but updateGenderBar ignores it. Key "1" is
                // passed as male and "2" as female.
                int mamo = jsonObject.optInt("0", 0);
                updateGenderBar(jsonObject.optInt("1", 0), jsonObject.optInt("2", 0), mamo);

                // constellation
                JSONObject constellationObj = number.getJSONObject("constellation");
                JSONObject constellationPersonObj = number.getJSONObject("constellationperson");
                parseConstellation(constellationObj, constellationPersonObj);

                // city
                JSONObject cityObj = number.getJSONObject("city");
                JSONObject cityPersonObj = number.getJSONObject("cityperson");
                parseCity(cityObj, cityPersonObj);
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter and its click listener; later calls only re-set and
     * notify. The listener reads filteredMembers at tap time, so it follows later refreshes.
     */
    private void refreshMemberList() {
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberStaAdapter(context, filteredMembers);
            recyclerView.setAdapter(memberAdapter);
            memberAdapter
                    .setItemClickListener(new GroupMemberStaAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            // Opens the target screen for the tapped member's account id within
                            // this group.
                            ActivityNavigator.startNoopTarget(context, groupId, filteredMembers.get(postion).getAccountId(), 0L);
                        }
                    });
        } else {
            memberAdapter.setMembers(filteredMembers);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ids are matched by position: the i-th id is kept only when it equals the account id of
     * members.get(i) in the sorted list. Example: "4,9" against members with ids 4, 7 keeps only
     * member 4.
     */
    private void filterMembersByIds(String ids) {
        String[] arr = ids.split(",");
        filteredMembers.clear();
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i].equals("" + members.get(i).getAccountId())) {
                filteredMembers.add(members.get(i));
            }
        }
        refreshMemberList();
    }

    /**
     * The member count is fixed when the adapter is first created; later calls only swap in
     * cityList.
     */
    private void refreshCityAdapter() {
        if (cityAdapter == null) {
            cityAdapter = new MemberStaAdapter(context, members.size());
            cityAdapter.setItems(cityList);
            cityGrid.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
        } else {
            cityAdapter.setItems(cityList);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same create-once pattern as the city grid, without a member count.
     */
    private void refreshConstellationAdapter() {
        if (constellationAdapter == null) {
            constellationAdapter = new MemberStaAdapter2(context);
            constellationAdapter.setItems(constellationList);
            constellationGrid.setAdapter(constellationAdapter);
            constellationAdapter.notifyDataSetChanged();
        } else {
            constellationAdapter.setItems(constellationList);
            constellationAdapter.notifyDataSetChanged();
        }

    }


    /**
     * A failure dismisses the loading dialog and shows a toast; a success hands the raw body to
     * parseStats.
     */
    private void requestStats() {
        GroupApi.getRoomStat(groupId, new HttpCallback() {

            @Override
            public void onFailure(Object obj, HTTPException exception) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object object, String obj) {

                parseStats(obj);

            }

        });
    }

    /**
     * Looks up the group for the current account. If there is none, a toast is shown and the
     * activity finishes; otherwise members is refilled from the group.
     */
    private void loadGroup() {
        group = ChatGroupManager.getInstance().getGroupAndRefresh(
                BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
        if (group == null) {
            LogToast.showToast3(context, "该群不存在");
            finish();
        } else {
            this.members.clear();
            this.members.addAll(group.getMembers());
        }
    }

    /**
     * Orders by last active time, newest first, with equal times comparing 0. It is rebuilt on
     * every reload.
     */
    private void initComparator() {
        memberComparator = new Comparator() {
            private int compareByLastActive(GroupMember leftData,
                                            GroupMember rightData) {
                return (leftData.getLastActiveTime() > rightData
                        .getLastActiveTime()) ? -1 : (leftData
                        .getLastActiveTime() < rightData.getLastActiveTime()) ? 1
                        : 0;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLastActive((GroupMember) lhs, (GroupMember) rhs);
            }
        };
    }

    @Override
    protected void initViews(View view) {
        initArgs();
        setupViews();
        reload();
    }

    /**
     * Members must be loaded and sorted before the request, because "max5" is matched by position
     * and the gender rate divides by members.size().
     */
    private void reload() {
        loadGroup();
        initComparator();
        sortMembers(members);
        requestStats();
    }

    /**
     * Sorts the given list in place with memberComparator, so initComparator must have run first.
     */
    public void sortMembers(ArrayList<GroupMember> members) {
        Collections.sort(members, memberComparator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_sta;
    }


    /**
     * Only the group-info update action is handled. An extra group id of 0 reloads for any group;
     * otherwise it must equal the loaded group's id.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null || !"com.valleren.help.action.update.group.info".equals(intent.getAction())) {
            return;
        }
        long groupId = intent.getLongExtra("groupId", 0L);
        if (groupId == 0 || groupId == group.getId()) {
            reload();

        }
    }
    /**
     * needRemove returns true for members whose account id is not in filterIds. The array is
     * static, so every instance sees the latest tap's ids.
     */
    static class MyFilter extends AbsFilter<GroupMember> {

        @Override
        public boolean needRemove(GroupMember member) {
            boolean find = false;
            for (int i = 0; i < filterIds.length; ++i) {
                if (filterIds[i].equals("" + member.getAccountId())) {
                    find = true;
                }
            }
            return !find;
        }

    }

    /**
     * Starts empty and is replaced by openMemberList on each tap of a named cell.
     */
    private static String[] filterIds = {};

    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
