/*
 * Fetches the mega menu from the server with one POST and shows it as a three-level expandable
 * list. The levels are menu names, then the categories of each menu, then the subcategories of
 * each category. The reply is parsed into parallel fields: names and slugs per menu, per category
 * and per subcategory. The inner adapters are non-static inner classes, so they read those fields
 * and the hidden-menu count straight from the fragment. Tapping a subcategory, or a category that
 * has no subcategories, passes its slug and name to the host activity through
 * OnFragmentInteractionListener.gotoProductListing. The host must implement that interface or
 * onAttach throws, and onCreateView clears the shared lists before it sends the request.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.ChildCategory;
import com.fenladex.majesticlady.Model.MegaMenu;
import com.fenladex.majesticlady.Model.SubCategory;
import com.fenladex.majesticlady.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onAttach takes the host as the listener, and onCreateView resets
 * the parse state, sets up the host toolbar, binds this layout's views and only then starts the
 * request. The reply's callbacks need all of that to be done first.
 */
public class MegaMenuCategoryFragment extends Fragment {

    /**
     * These are the Bundle keys under which newInstance stores its two strings, and onCreate reads
     * them back. Because the strings live in the fragment's arguments, they come back with the
     * fragment when it is recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set to the host activity in onAttach and set to null in onDetach. The row click handlers
     * assign it again from getContext() just before they call it.
     */
    private OnFragmentInteractionListener mListener;
    HashMap<MegaMenu, ArrayList<ChildCategory>> listHashMap;
    HashMap<ChildCategory, ArrayList<SubCategory>> listHashMapThird;
    ImageView imageCartBack, imageNavigation, imageLogo;
    FrameLayout frameLayoutCart;
    ExpandableListView expantableListview;
    RelativeLayout relativeProgress;
    ArrayList<MegaMenu> megaMenus;
    ArrayList<ChildCategory> childCategories;
    ArrayList<SubCategory> subCategories;
    String menuname;
    int width;
    /**
     * Scratch arrays that are replaced with new ones for each menu or category. This gives every
     * stored list entry its own array, so a later loop pass cannot overwrite values that are
     * already stored. stringsParent is the exception: it is allocated once per reply and filled in
     * place.
     */
    String[] stringsParent, stringsChilds, stringsSubChilds, stringsSlugChilds, stringsSlugSubChilds;
    /**
     * For one menu, these maps go from category slug to subcategory names (thirdLevel) and to
     * subcategory slugs (SlugthirdLevel). A fresh pair is made for each shown menu before it is
     * stored in firstLeveldata and SlugfirstLeveldata.
     */
    LinkedHashMap<String, String[]> thirdLevel = new LinkedHashMap<>();
    LinkedHashMap<String, String[]> SlugthirdLevel = new LinkedHashMap<>();
    /**
     * These lists hold one entry per shown menu, at the same index as the menu's name in
     * stringsParent. secondLevel holds category names, SlugsecondLevel the matching slugs, and the
     * two firstLeveldata lists the slug-keyed subcategory maps. All four must keep the same length
     * and order, because the adapters index them by the same group position.
     */
    ArrayList<String[]> secondLevel = new ArrayList<>();
    ArrayList<String[]> SlugsecondLevel = new ArrayList<>();
    ArrayList<LinkedHashMap<String, String[]>> firstLeveldata = new ArrayList<>();
    ArrayList<LinkedHashMap<String, String[]>> SlugfirstLeveldata = new ArrayList<>();
    boolean isthridleveldata = true;
    /**
     * The number of hidden menus in the current reply. ThreeLevelListAdapter subtracts it from
     * stringsParent's length to get the number of filled name slots.
     */
    int count=0;

    TextView txtCatName;
    LinearLayout llBottomNavigation;
    public MegaMenuCategoryFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments go into a Bundle rather than constructor fields, because the framework
     * recreates fragments through the empty constructor. onCreate reads them back from
     * getArguments().
     */
    public static MegaMenuCategoryFragment newInstance(String param1, String param2) {
        MegaMenuCategoryFragment fragment = new MegaMenuCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        MainActivity.manageBackPress(false);
        View view = inflater.inflate(R.layout.fragment_mega_menu_category, container, false);
        // These lists and count are fields, so they outlive the view and must be emptied before
        // the request. Parsing calls firstLeveldata.add(index, ...) with an index counted from 0.
        // Leftover entries from an earlier view would misalign that list with secondLevel, and an
        // old count would hide real groups.
        secondLevel.clear();
        firstLeveldata.clear();

        SlugsecondLevel.clear();
        SlugfirstLeveldata.clear();
        count=0;
        ProgressBar progress=view.findViewById(R.id.progress);
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // spinner colour. The tint colour comes from the themeprimarycolor preference and goes
        // through Color.parseColor.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(getContext(),Global.APPSetting_PREFERENCE,"themeprimarycolor"))));
        }
        // These views belong to the host activity's layout, not this fragment's, so they are found
        // through getActivity(). This screen hides the back arrow and the category title, and
        // shows the navigation icon, logo, cart and bottom bar.
        imageCartBack = getActivity().findViewById(R.id.imageCartBack);
        imageNavigation = getActivity().findViewById(R.id.imageNavigation);
        imageLogo = getActivity().findViewById(R.id.imageLogo);
        frameLayoutCart = getActivity().findViewById(R.id.frameLayoutCart);
        txtCatName = getActivity().findViewById(R.id.txtCatName);
        llBottomNavigation = getActivity().findViewById(R.id.llBottomNavigation);

        imageCartBack.setVisibility(View.GONE);
        txtCatName.setVisibility(View.GONE);
        llBottomNavigation.setVisibility(View.VISIBLE);
        imageNavigation.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.VISIBLE);
        frameLayoutCart.setVisibility(View.VISIBLE);
        // Must run before getMegaMenu, because the request's callbacks use relativeProgress and
        // expantableListview.
        Initialization(view);
        getMegaMenu();
        return view;
    }

    private void Initialization(View view) {
        expantableListview = view.findViewById(R.id.expantableListview);
        relativeProgress = view.findViewById(R.id.relativeProgress);

    }

    /**
     * Forwards the Uri to the host only while the fragment is attached. After onDetach, mListener
     * is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the interface, instead of failing
        // later on the first row tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    //region: getMegaMenu API
    private void getMegaMenu() {
        // The progress overlay stays visible until one of the two callbacks hides it.
        relativeProgress.setVisibility(View.VISIBLE);
        // Both arrays are empty, so Global.bodyParameter builds the JSON body with no parameters.
        // The server gets only the headers from Global.headers().
        String[] keys = {};
        String[] values = {};
        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.GetMegaMenu);
        requestBuilder.addJSONObjectBody(Global.bodyParameter(keys, values))
                .addHeaders(Global.headers());
        // Each call tags the request with this fragment, gives it low priority and runs it on a
        // new single-thread executor of its own.
        final ANRequest request = requestBuilder
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });
        // Both callbacks post their view work to the main looper. Views may only be changed on the
        // main thread, whichever thread delivers the callback.
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response response, final JSONObject responseObject) {
                Log.d("Test", "onResponse object : " + responseObject.toString());
                // Hiding the progress overlay is posted separately and first. That way it
                // disappears even when the status is not 2xx or parsing fails.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                // For a non-2xx status nothing is parsed, and the list keeps whatever adapter it
                // had.
                if (response.isSuccessful()) {
                    // request successful (status code 2xx)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {

                            try {
                                JSONObject json = responseObject;
                                // The reply must contain both "status" and "message". getString
                                // throws JSONException when a key is missing, and the catch below
                                // only prints it. Any status other than "ok" leaves the list
                                // unchanged.
                                String status = json.getString("status");
                                json.getString("message");
                                if (status.equals("ok")) {
                                    JSONArray payload = json.getJSONArray("payload");

                                    // Sized for every menu, hidden ones included. Shown menus fill
                                    // the slots from index 0 through countstringparent, so unused
                                    // slots stay null at the end. Example: 5 menus with the 2nd
                                    // and 4th hidden fills slots 0 to 2, leaves slots 3 and 4
                                    // null, and makes count 2.
                                    stringsParent = new String[payload.length()];
                                    int countstringparent=0;
                                    for (int i = 0; i < payload.length(); i++) {
                                        JSONObject obj = payload.getJSONObject(i);
                                        // The flag arrives as a string and is parsed to an int. A
                                        // value above 0 shows the menu. A value of 0 or below only
                                        // increments count.
                                        int show_hide1 = Integer.parseInt(obj.getString("z_megamenuid_fk"));
                                        if (show_hide1>0) {
                                            menuname = obj.getString("menuname");
                                            // A shown menu without children gets empty entries of its own, so later groups keep their place.
                                            if (obj.optJSONArray("child") == null || obj.getJSONArray("child").length() == 0) {
                                                secondLevel.add(new String[0]);
                                                SlugsecondLevel.add(new String[0]);
                                                thirdLevel = new LinkedHashMap<>();
                                                SlugthirdLevel = new LinkedHashMap<>();
                                            }

                                            // Fresh arrays and maps are made for each menu so that
                                            // stored entries are not shared. When "child" is an
                                            // empty array, both branches run: the maps are
                                            // replaced with empty ones and the loop runs zero
                                            // times, so the empty arrays added above stay as this
                                            // menu's only entry.
                                            if (obj.has("child")) {
                                                JSONArray categorypayload = obj.getJSONArray("child");
                                                stringsChilds = new String[categorypayload.length()];
                                                stringsSlugChilds = new String[categorypayload.length()];
                                                thirdLevel=new LinkedHashMap<>();
                                                SlugthirdLevel=new LinkedHashMap<>();
                                                for (int j = 0; j < categorypayload.length(); j++) {

                                                    JSONObject objCategory = categorypayload.getJSONObject(j);
                                                    String categoryname = objCategory.getString("categoryname");
                                                    String slug = objCategory.getString("slug");
                                                    stringsChilds[j] = categoryname;
                                                    stringsSlugChilds[j] = slug;
                                                    // A menu's child names are added to secondLevel
                                                    // once, after its last child is filled in. So
                                                    // secondLevel gets one array per menu with a
                                                    // non-empty child list (a menu without children
                                                    // gets its empty array above).
                                                    if (categorypayload.length() - 1  == j) {
                                                        secondLevel.add(stringsChilds);
                                                        SlugsecondLevel.add(stringsSlugChilds);
                                                    }
                                                    // Every category must have a "subcat" array. Without
                                                    // one, a JSONException ends parsing for the rest of
                                                    // the payload, while menus already added stay. An
                                                    // empty subcat array gives zero-length arrays, and
                                                    // SecondLevelAdapter then makes that category tap
                                                    // straight to its product listing.
                                                    JSONArray subcatpayload = objCategory.getJSONArray("subcat");
                                                    stringsSubChilds = new String[subcatpayload.length()];
                                                    stringsSlugSubChilds = new String[subcatpayload.length()];
                                                    if (subcatpayload.length() > 0) {
                                                        for (int k = 0; k < subcatpayload.length(); k++) {
                                                            JSONObject objSubCat = subcatpayload.getJSONObject(k);
                                                            String sname = objSubCat.getString("name");
                                                            String sslug = objSubCat.getString("slug");
                                                            // The value is read only so that a missing
                                                            // category_id raises JSONException like the other
                                                            // required keys.
                                                            objSubCat.getString("category_id");
                                                            stringsSubChilds[k] = sname;
                                                            stringsSlugSubChilds[k] = sslug;
                                                        }
                                                    }

                                                    // Keyed by category slug in a LinkedHashMap, so
                                                    // iterating it in getChildView returns subcategory
                                                    // arrays in the same order as stringsChilds. Two
                                                    // categories may share a name, never a slug.
                                                    thirdLevel.put(stringsSlugChilds[j], stringsSubChilds);
                                                    SlugthirdLevel.put(stringsSlugChilds[j], stringsSlugSubChilds);
                                                }
                                            }
                                            // The menu name goes into the next free slot. Because
                                            // the lists start empty, the list size always equals
                                            // countstringparent at this point, so
                                            // add(countstringparent, ...) appends.
                                            stringsParent[countstringparent] = menuname;

                                            firstLeveldata.add(countstringparent, thirdLevel);
                                            SlugfirstLeveldata.add(countstringparent, SlugthirdLevel);
                                            countstringparent++;



                                            // A new adapter is built and set after every shown
                                            // menu, replacing the one before. The constructor
                                            // keeps references to the same array and lists, not
                                            // copies, so the adapter set last sees every menu.
                                            // Example: three shown menus cause three setAdapter
                                            // calls.
                                            ThreeLevelListAdapter adapter = new
                                                    ThreeLevelListAdapter(getContext(), stringsParent, secondLevel, firstLeveldata,SlugsecondLevel,SlugfirstLeveldata);

                                            expantableListview.setAdapter(adapter);
                                        }else
                                        {
                                            // hidden menus are left out of the group count
                                            count++;

                                        }


                                    }
                                }

                            } catch (JSONException e) {
                                // A parse error only prints a stack trace. Menus parsed before the
                                // error stay visible, because an adapter was already set for each
                                // of them.
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }

            @Override
            public void onError(final ANError error) {
                // The progress overlay is hidden on failure as well, posted to the main thread
                // like the success path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                Log.d("Test", "onResponse object : " + error.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // A fragment left before the reply has no context for the toast.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            // Only a failure that carries a body gets a toast. Without a body the
                            // user sees just the spinner disappear.
                            if (error.getErrorBody() != null) {

                                JSONObject jsonObject = new JSONObject(error.getErrorBody());
                                jsonObject.getString("code");
                                jsonObject.getString("status");
                                // "code" and "status" must be present, or the report branch below
                                // runs. Brackets and double quotes are stripped from the message,
                                // so a message written as ["Invalid request"] shows as Invalid
                                // request.
                                String msg = jsonObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Runs when the error body is not JSON or lacks one of the three keys.
                            // It emails the error text through SendMail instead of showing a
                            // toast.
                            new SendMail(getContext(), "reports@mail.example", "App Exception Report", "Getting error in MegaMenuCategoryFragment.java When parsing Error response.\n" + error.toString()).execute();

                        }
                    }
                });
            }
        });
    }

    //endregion

    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * The host activity must implement this interface. gotoProductListing receives the slug and
     * the display name of the tapped category or subcategory.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void gotoProductListing(String slug, String name);
    }

    /**
     * The top-level adapter has one group per shown menu. Each group has a single child row that
     * holds a nested list of that menu's categories. The fields refer to the fragment's own lists
     * and array, so later parsing and clearing show through here.
     */
    public class ThreeLevelListAdapter extends BaseExpandableListAdapter {

        private Context context ;
        String[] parentHeaders;
        ArrayList<LinkedHashMap<String,String[]>> data;
        ArrayList<String[]> secondLevel;
        ArrayList<String[]> SlugsecondLevel;
        ArrayList<LinkedHashMap<String,String[]>> Slugdata;

        public ThreeLevelListAdapter(Context context, String[] parentHeaders, ArrayList<String[]> secondLevel,
                                     ArrayList<LinkedHashMap<String,String[]>> data,ArrayList<String[]> SlugsecondLevel,
                                     ArrayList<LinkedHashMap<String,String[]>> Slugdata)
        {
            this.context = context;
            this.parentHeaders = parentHeaders;
            this.secondLevel = secondLevel;
            this.data = data;
            this.SlugsecondLevel = SlugsecondLevel;
            this.Slugdata = Slugdata;
        }

        @Override
        public int getGroupCount() {
            // Reads the outer count on every call, so hidden menus counted after this adapter was
            // set are still taken off. Example: stringsParent length 5 minus count 2 gives 3
            // groups, so the null slots 3 and 4 are never requested.
            return (parentHeaders.length) -count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each menu has exactly one child row, which is the whole nested category list for
            // that menu.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Items and ids are simply the positions themselves.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored. Passing null as the
            // parent means no layout params from the parent are applied to the row.
            View view = ((LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_first, null);

            TextView textView = view.findViewById(R.id.rowParentText);
            textView.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
            // The text colour is applied only when the textcolor preference is not empty.
            // Otherwise the colour set in the row_first layout stays.
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                textView.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
            }
            textView.setText(parentHeaders[groupPosition]);
            // Rows alternate colours: groups 0 and 2 get white, group 1 gets colorMegamenu.
            if (groupPosition % 2 == 0)
            {
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }
            else
            {
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.colorMegamenu));
            }

            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Each call builds a new nested list, adapter and expand listener. Nothing is reused
            // between calls.
            final SecondLevelExpandableListView secondLevelELV = new SecondLevelExpandableListView(context);

            // Both lists are indexed by the menu's group position. This relies on there being
            // exactly one entry per shown menu.
            String[] secondLevelTitles = secondLevel.get(groupPosition);
            String[] SlugsecondLevelTitles = SlugsecondLevel.get(groupPosition);

            ArrayList thirdLevelTitle = new ArrayList<>();
            // The stored maps are LinkedHashMaps, a subclass of HashMap, so the cast holds.
            // Iterating keySet follows insertion order, so entry i of thirdLevelTitle belongs to
            // category i of secondLevelTitles.
            HashMap<String, String[]> secondLevelData = (HashMap<String, String[]>) data.get(groupPosition);
            ArrayList SlugthirdLevelTitle = new ArrayList<>();
            HashMap<String, String[]> SlugsecondLevelData = (HashMap<String, String[]>) Slugdata.get(groupPosition);


            if(secondLevelData.keySet().size()>0) {
                for (String key1 : secondLevelData.keySet()) {
                    thirdLevelTitle.add(secondLevelData.get(key1));
                }
            }

            if(SlugsecondLevelData.keySet().size()>0) {
                for (String key : SlugsecondLevelData.keySet()) {
                    SlugthirdLevelTitle.add(SlugsecondLevelData.get(key));
                }
            }

            // Categories become the nested list's groups and subcategory arrays its children. Each
            // has a slug list at the same positions.
            SecondLevelAdapter adapter = new SecondLevelAdapter(context, secondLevelTitles, thirdLevelTitle,SlugsecondLevelTitles,SlugthirdLevelTitle);
            secondLevelELV.setAdapter(adapter);

            //for ExpandableListView, if you don't want arrow image to occupy the space(by default it is set to left)
            secondLevelELV.setGroupIndicator(null);

            // Keeps only one group of secondLevelELV expanded at a time
            secondLevelELV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Remembers the last expanded group for this nested list only, because every
                // getChildView call creates its own listener.
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if(groupPosition != previousGroup)
                        secondLevelELV.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });

            return secondLevelELV;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * A nested list placed inside a child row of the top-level list.
     */
    public class SecondLevelExpandableListView extends ExpandableListView {
        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //999999 is a size in pixels. ExpandableListView requires a maximum height in order to do measurement calculations.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            // With an AT_MOST height of 999999 the list measures itself to the total height of its
            // rows. The outer row then shows every category instead of one row's height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Adapter for one menu's categories. headers and headersSlug hold category names and slugs.
     * data and dataSlug hold subcategory arrays at the same positions as the headers.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        private Context context ;
        String[] headers,headersSlug;
        List<String[]> data,dataSlug;

        public SecondLevelAdapter(Context context, String[] headers, List<String[]> data,String[] Slugheaders,
                                  List<String[]>Slugdata) {
            this.context = context;
            this.data = data;
            this.headers = headers;
            this.headersSlug = Slugheaders;
            this.dataSlug = Slugdata;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition)[childPosition];
        }
        /**
         * Slug counterpart of getChild, using the same indexes. BaseExpandableListAdapter does not
         * declare it.
         */
        public Object getChildSlug(int groupPosition, int childPosition) {
            return dataSlug.get(groupPosition)[childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View view = ((LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_third, null);

            // Subcategory rows use the regular typeface, while menu and category rows use the bold
            // one.
            TextView textView = view.findViewById(R.id.rowThirdText);
            textView.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                textView.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
            }

            //ThirdLevel value as per HeaderPosition and ChildPosition
            final String[] thirdLevelTxt = data.get(groupPosition);
            final String[] thirdLevelSlugTxt = dataSlug.get(groupPosition);
            // The tapped subcategory's slug and name are captured as finals so the click handler
            // can use them.
            final String SubSlugNames = thirdLevelSlugTxt[childPosition];
            final String SubDataNames = thirdLevelTxt[childPosition];
            textView.setText(SubDataNames);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is taken again from getContext(), which is the host activity. The
                    // lists cleared here are the fragment's own, because this class has none of
                    // its own, and ThreeLevelListAdapter shares them. count is reset along with
                    // the lists.
                    mListener = (OnFragmentInteractionListener) getContext();
                    mListener.gotoProductListing(SubSlugNames, SubDataNames);
                    secondLevel.clear();
                    firstLeveldata.clear();
                    SlugsecondLevel.clear();
                    SlugfirstLeveldata.clear();
                    count=0;
                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The number of subcategories in the category at this position. It is 0 when the
            // category's subcat array was empty.
            return data.get(groupPosition).length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return headers[groupPosition];
        }

        /**
         * Slug counterpart of getGroup, read at the same position.
         */
        public Object getGroupSlug(int groupPosition) {
            return headersSlug[groupPosition];
        }

        @Override
        public int getGroupCount() {
            // One group per category of this menu.
            return headers.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View view=null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // As in the top-level adapter, a new row is inflated on every call without reusing
            // convertView.
            view = inflater.inflate(R.layout.row_second, null);


            TextView textSecond = view.findViewById(R.id.rowSecondText);
            ImageView img = view.findViewById(R.id.imgdown);
            textSecond.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                textSecond.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
            }

            // The slug and name are captured for the click handler set below, which is used when
            // the category has no subcategories.
            final String SecondLevelNameSlug = getGroupSlug(groupPosition).toString();
            final String SecondLevelName = getGroup(groupPosition).toString();
            textSecond.setText(SecondLevelName);

            // An out-of-range position in data is caught, and the row is returned as built so far.
            try {
                // A category with subcategories shows the up arrow when expanded. When collapsed,
                // the arrow is only made visible, and since the row is freshly inflated it shows
                // the image from row_second.
                if(data.get(groupPosition).length > 0)
                    if (isExpanded) {
                        img.setImageResource(R.drawable.ic_arrow_up1);
                    } else {
                        img.setVisibility(View.VISIBLE);
                    }
                else {
                    // A category without subcategories hides its arrow. Tapping its name opens the
                    // product listing for the category slug and resets the shared state, the same
                    // way a subcategory tap does.
                    img.setVisibility(View.GONE);
                    textSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener = (OnFragmentInteractionListener) getContext();
                            mListener.gotoProductListing(SecondLevelNameSlug, SecondLevelName);
                            secondLevel.clear();
                            firstLeveldata.clear();
                            SlugsecondLevel.clear();
                            SlugfirstLeveldata.clear();
                            count=0;
                        }
                    });
                }
            }catch (IndexOutOfBoundsException exception)
            {
                exception.printStackTrace();
            }
        return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
