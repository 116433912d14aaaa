/*
 * Runs the collage style screen: a strip of pack thumbnails above a list of collage templates for
 * the selected pack. onCreateView builds five built-in pack buttons and a store button, and
 * onViewCreated loads the BASIC templates. onClick switches packs by starting
 * DefaultTemplateLoadTask for BASIC and UNIQUE, or CollageFileLoadTask for the other packs and for
 * downloaded ones; each task sets a new adapter on styleList when it finishes. On first resume a
 * delayed CollageLoadHandler message opens KiwiPkgPrefActivity, and its result adds thumbnails for
 * frame packs found in the app's external Downloads folder. packLayouts holds the selectable
 * thumbnails' border frames, so clearThumbSelection can clear every highlight before one frame is
 * colored.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.KiwiPkgPrefActivity;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.StoreMainActivity;
import com.obrara.kiwicam.collage.CollageDesignAdapter;
import com.obrara.kiwicam.collage.CollageGridAdapter;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;

public class CollageStyleFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = CollageStyleFragment.class.getSimpleName();

    public static final String[] ORIGINAL_IMAGE_PROJECTION = new String[]{"_id", "_data", "datetaken", "title", "orientation"};
    private static final String[] BUCKET_PROJECTION = new String[]{"bucket_id", "bucket_display_name"};
    /**
     * Template paths are passed as the load tasks' single parameter, and the joined result reaches
     * the adapter unchanged: 1 and 2 go to CollageGridAdapter, 3 to 5 to CollageDesignAdapter.
     */
    String templatePath1 = "template/defaultTemplates.json";
    String templatePath2 = "template/defaultTemplates2.json";
    String templatePath3 = "template/defaultTemplates3.json";
    String templatePath4 = "template/defaultTemplates4.json";
    String templatePath5 = "template/defaultTemplates5.json";
    /**
     * A downloaded pack folder is added to the strip only when it contains a file with exactly
     * this name; see onActivityResult.
     */
    public static final String FILE_NAME_COLLAGE_FRAME_JSON = "collage_frame_summary.json";
    View headerLayout;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;
    private View rootView;

    /**
     * Shows the adapter set by whichever load task finished last; both task types replace it.
     */
    private ListView styleList = null;
    private CollageDesignAdapter collageAdapter = null;
    private CollageGridAdapter templateAdapter = null;
    private LinearLayout packContainer = null;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int ON_KIWI_PKG_PREF_RESULT = 333;
    private static final int ON_STORE_ACTIVITY_RESULT = 444;
    private static final int ON_COLLAGE_EDIT_ACTIVITY_RESULT = 555;
    int selectedPosition = -1;
    /**
     * Drawable name and tag of the highlighted pack. addPackThumbs starts them at BASIC and
     * onClick updates them; a downloaded pack sets the icon to null and the tag to empty.
     */
    String selectedPackIcon = null;
    String selectedPackTag = null;
    public static final String CollageFragment = "CollageFragment";

    /**
     * Border frames of the selectable thumbnails, in the order they were added; the store button's
     * frame is never added, so clearThumbSelection leaves it alone.
     */
    private ArrayList<LinearLayout> packLayouts = new ArrayList<LinearLayout>();
    /**
     * Prefixed to a downloaded pack's folder name to form its thumbnail tag, so onClick can tell
     * it from built-in tags and strip it off again.
     */
    private String downloadedPrefix = "Downloaded_";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header's left button is tagged "exit", which onClick turns into opening the
        // navigation drawer; the right button and the icon are hidden.
        rootView = inflater.inflate(R.layout.collage_fragment, container, false);
        headerLayout = rootView.findViewById(R.id.header_layout);
        leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
        rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
        iconImage = (ImageView) headerLayout.findViewById(R.id.icon_image);
        titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);
        leftButton.setOnClickListener(this);
        leftButton.setTag("exit");
        leftButton.setBackgroundResource(R.drawable.btn_drawer_open2);
        rightButton.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
        titleText.setText("");

        styleList = (ListView) rootView.findViewById(R.id.styleContentFrame);
        styleList.setClickable(false);
        styleList.setFocusable(false);
        // Rows are handled by the adapters' item click listeners, and the list itself shows no
        // selection highlight.
        styleList.setSelector(R.drawable.empty_selector);

        packContainer = (LinearLayout) rootView.findViewById(R.id.llo_pack_items);
        // Emptying the strip and installedPackages together keeps a recreated view from showing
        // old downloaded thumbnails, and keeps the picker's exclusion list from naming packs that
        // are no longer in the strip.
        packContainer.removeAllViews();
        installedPackages.clear();

        // Must run after titleText is found, because it sets the title to BASIC.
        this.addPackThumbs(inflater);

        ((KiwiCameraApplication) getActivity().getApplication()).setPackageIds(null);
        com.google.android.gms.analytics.Tracker tracker;
        tracker = ((KiwiCameraApplication) getActivity().getApplication()).getTracker();
        // Sends a screen view hit under a fixed screen name each time the view is created.
        tracker.setScreenName("Collage_Style Screen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the BASIC templates first, matching the highlight addPackThumbs puts on the first
        // thumbnail.
        this.loadDefaultTemplates("datetaken", "", this.templatePath1);
    }

    /**
     * Makes the delayed picker message post only once. onPause (when the message is still pending)
     * and the store result reset it, so a later onResume posts it again.
     */
    private boolean needsReload = false;

    @Override
    public void onResume() {
        if (needsReload == false) {
            needsReload = true;

            // obtainMessage gives what 0, the code onPause removes by. The empty bundle is ignored
            // by CollageLoadHandler, which opens the picker once the 500 ms delay has passed.
            Message msg = resumeHandler.obtainMessage();
            Bundle reloadBundle = new Bundle();
            msg.setData(reloadBundle);
            resumeHandler.sendMessageDelayed(msg, 500);
        }

        super.onResume();
        // Only a MainActivity host gets its settings and ad state reset, its drawer closed, and a
        // new DrawerStateListener attached on each resume.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateSettingAndAd(false);
            ((MainActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
            ((MainActivity) getActivity()).drawerLayout.setDrawerListener(new DrawerStateListener(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A picker still pending is dropped with the screen, so it never opens for a fragment that
        // has left its activity; the next onResume schedules it again.
        if (resumeHandler.hasMessages(0)) {
            resumeHandler.removeMessages(0);
            needsReload = false;
        }
    }

    private boolean pendingLoad = false;
    /**
     * CollageLoadHandler calls the no-argument Handler constructor, so it is bound to the looper
     * of the thread that creates this fragment.
     */
    private Handler resumeHandler = new CollageLoadHandler(this);

    /**
     * Plain mutable pair of ints; the no-argument constructor leaves both at 0.
     */
    public static class IntPair implements Cloneable {
        public int first;
        public int second;

        public IntPair() {
        }

        public IntPair(int aFirst, int aSecond) {
            this.first = aFirst;
            this.second = aSecond;
        }
    }

    /**
     * One template entry: an ordinal, a description, a type, and the drawable name of its icon.
     */
    public static class CollageItemInfo implements Cloneable {
        public int ordinal;
        public String description;
        public String type;
        public String iconName;

        public CollageItemInfo() {
        }

        public CollageItemInfo(int aOrdinal, String aDescription, String aType, String aIconName) {
            this.ordinal = aOrdinal;
            this.description = aDescription;
            this.type = aType;
            this.iconName = aIconName;
        }
    }

    /**
     * A titled group of template items; itemCount is set by hand and is not derived from items.
     */
    public static class CollageGroupInfo {
        public String title;
        public int itemCount;
        public ArrayList<CollageItemInfo> items;
    }

    /**
     * Untyped AsyncTask. The background step builds placeholder groups and joins its String
     * parameters into one string. onPostExecute passes that string to a new CollageGridAdapter on
     * the UI thread.
     */
    class DefaultTemplateLoadTask extends AsyncTask {
        final CollageStyleFragment fragment = CollageStyleFragment.this;
        ArrayList<CollageGroupInfo> groups = new ArrayList<CollageGroupInfo>();

        private DefaultTemplateLoadTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadDefaultTemplates passes a String[] as the varargs array.
            return this.buildTemplateGroups((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.showTemplates((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String buildTemplateGroups(String... params) {
            // 28 icon names, exactly 7 groups × 4 items. The loop below reads index i*4+j, so
            // removing a name without changing the loop bounds throws IndexOutOfBoundsException.
            ArrayList<String> imageNames = new ArrayList<String>();

            imageNames.clear();

            imageNames.add("icon_collage_2_1_1");
            imageNames.add("icon_collage_2_1_2");
            imageNames.add("icon_collage_2_1_3");
            imageNames.add("icon_collage_2_1_4");

            imageNames.add("icon_collage_2_2_1");
            imageNames.add("icon_collage_2_2_2");
            imageNames.add("icon_collage_2_2_3");

            imageNames.add("icon_collage_2_3_1");
            imageNames.add("icon_collage_2_3_2");

            imageNames.add("icon_collage_3_1_1");
            imageNames.add("icon_collage_3_1_2");
            imageNames.add("icon_collage_3_1_3");
            imageNames.add("icon_collage_3_1_4");

            imageNames.add("icon_collage_4_1_1");
            imageNames.add("icon_collage_4_1_2");
            imageNames.add("icon_collage_4_1_3");
            imageNames.add("icon_collage_4_1_4");

            imageNames.add("icon_collage_4_3_1");
            imageNames.add("icon_collage_4_3_2");
            imageNames.add("icon_collage_4_3_3");

            imageNames.add("icon_collage_5_1_1");
            imageNames.add("icon_collage_5_1_2");

            imageNames.add("icon_collage_5_2_1");
            imageNames.add("icon_collage_5_2_2");

            imageNames.add("icon_collage_6_2_2");

            imageNames.add("icon_collage_7_1_1");

            imageNames.add("icon_collage_8_2_1");

            imageNames.add("icon_collage_9_1_1");

            int i, j;
            CollageGroupInfo group = null;
            CollageItemInfo item = null;

            // Example: for group i=2, item j=3 the ordinal is 6, the description is "desc temp23",
            // and the icon is index 11, icon_collage_3_1_3. Ordinals repeat across groups, since
            // (0,1) and (1,0) both give 2.
            for (i = 0; i < 7; i++) {
                group = new CollageGroupInfo();
                this.groups.add(group);
                group.title = "temp name";
                group.itemCount = 4;
                group.items = new ArrayList<CollageItemInfo>();

                for (j = 0; j < 4; j++) {
                    item = new CollageItemInfo();
                    group.items.add(item);
                    item.ordinal = i + j + 1;
                    item.description = "desc temp" + i + j;
                    item.type = "temp";
                    item.iconName = imageNames.get(i * 4 + j);
                }
            }

            // Joins the parameters in order. With the single path from loadDefaultTemplates the
            // result is just that path; null parameters give an empty string.
            String totalMessage = "";
            if (params != null) {
                for (String msg : params) {
                    totalMessage += msg;
                }
            }
            return totalMessage;
        }

        protected void showTemplates(String params) {
            // Runs on the UI thread and replaces any earlier adapter, so when several loads
            // overlap, the last one to finish decides what styleList shows.
            templateAdapter = new CollageGridAdapter(getActivity(), LayoutInflater.from(getActivity()), params);
            templateAdapter.setItemClickListener(new CollageStyleClickListener(this));
            styleList.setAdapter(templateAdapter);
        }
    }

    /**
     * Bare folder names of downloaded packs already in the strip; sent to the picker as its
     * package_except extra.
     */
    private ArrayList<String> installedPackages = new ArrayList<String>();

    /**
     * Starts KiwiPkgPrefActivity with req GET_PACKAGE and package type frame. It passes a freshly
     * built list copied from installedPackages, so later additions to the field do not change the
     * list put into the intent.
     */
    final void openPackagePicker() {
        Intent intent = new Intent(this.getActivity(), KiwiPkgPrefActivity.class);
        intent.putExtra("req", "GET_PACKAGE");
        intent.putExtra("package", "frame");

        ArrayList installedPkg = new ArrayList();
        installedPkg.clear();
        for (int i = 0; i < this.installedPackages.size(); i++) {
            installedPkg.add(this.installedPackages.get(i));
        }
        intent.putExtra("package_except", installedPkg);

        startActivityForResult(intent, ON_KIWI_PKG_PREF_RESULT);
    }

    /**
     * The last view passed to onClick, set even when its tag turns out to be empty.
     */
    View selectedView = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ON_KIWI_PKG_PREF_RESULT: {
                Activity context = this.getActivity();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String req = data.getStringExtra("req");
                    String pkgType = data.getStringExtra("package");
                    ArrayList packages = (ArrayList) data.getSerializableExtra("package_list");

                    // Downloaded packs are looked up as folders directly under the app-specific
                    // external Downloads directory.
                    File excDownDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    String path = excDownDir.getAbsolutePath();

                    String name = "";
                    boolean packAdded = false;
                    boolean anyPackAdded = false;

                    CustomTypefaceButton lastView = null;

                    for (int i = 0; i < packages.size(); i++) {
                        name = (String) packages.get(i);

                        // Each listed package gets a fresh thumbnail item, but the item is added
                        // to the strip only if its folder passes the check below.
                        View itemView = context.getLayoutInflater().inflate(R.layout.collage_pack_thumb_item, null);

                        LinearLayout bgFrame = (LinearLayout) itemView.findViewById(R.id.llo_stroke_bg);
                        bgFrame.setBackgroundColor(0x00000000);

                        CustomTypefaceButton thumbView = (CustomTypefaceButton) itemView.findViewById(R.id.imagePackIcon);


                        File packFolder = new File(path + File.separator + name);
                        String[] subFileList = packFolder.list();
                        // A missing or unlistable folder returns from the whole handler: later
                        // packages are skipped and no thumbnail is clicked automatically.
                        if (subFileList == null) {
                            return;
                        }

                        String fileName = "";
                        packAdded = false;
                        String thumbFilePath = "";
                        // A folder qualifies only when it contains the frame summary JSON.
                        // thumbnail.png is optional; without it the launcher icon is used as the
                        // button background.
                        for (int j = 0; j < subFileList.length; j++) {
                            fileName = subFileList[j];
                            if (fileName.compareTo("thumbnail.png") == 0) {
                                thumbFilePath = packFolder.getAbsolutePath() + File.separator + fileName;
                            } else if (fileName.compareTo(FILE_NAME_COLLAGE_FRAME_JSON) == 0) {
                                packAdded = true;
                            }

                        }

                        if (packAdded == true) {
                            if (TextUtils.isEmpty(thumbFilePath) == false) {
                                Bitmap bm = BitmapFactory.decodeFile(thumbFilePath);
                                thumbView.setBackground(new BitmapDrawable(getResources(), bm));
                            } else {
                                thumbView.setBackgroundResource(R.drawable.ic_launcher);
                            }

                            // Example: folder "hearts" gets the tag "Downloaded_hearts", which
                            // onClick maps back to the hearts folder under Downloads.
                            name = downloadedPrefix + name;
                            thumbView.setText("");
                            thumbView.setTag(name);
                            lastView = thumbView;
                            this.packLayouts.add(bgFrame);

                            thumbView.setOnTouchListener(this);
                            thumbView.setOnClickListener(this);

                            // Inserting at index 0 puts each new pack before everything already in
                            // the strip, so packs A then B read B, A, BASIC, and so on.
                            packContainer.addView(itemView, 0);
                            // Records the folder name as the picker sent it, without the prefix,
                            // so the next picker call excludes it.
                            installedPackages.add((String) packages.get(i));
                            anyPackAdded = true;
                        }
                    }

                    // Clicks the last qualifying pack, the leftmost one just added, which
                    // highlights it and loads its templates as if the user had tapped it.
                    if (anyPackAdded == true) {
                        onClick(lastView);
                    }
                }
            }
            break;
            case ON_STORE_ACTIVITY_RESULT: {
                // Clears the guard so the next onResume, after coming back from the store, posts
                // the picker message again.
                needsReload = false;
            }
            break;
            case ON_COLLAGE_EDIT_ACTIVITY_RESULT: {
                this.getActivity();

            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds the six fixed strip items in order: BASIC (highlighted), UNIQUE, FLOWER, BIRTHDAY,
     * RAINDROP, and the store button tagged "more". Only the first five register their border
     * frames in packLayouts and get touch feedback; the store button gets only a click listener.
     */
    private void addPackThumbs(LayoutInflater inflater) {
        LinearLayout bgFrame = null;

        // Cleared so a rebuilt view does not keep the frames of the previous view's thumbnails.
        this.packLayouts.clear();

        View itemView = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        CustomTypefaceButton thumbView = (CustomTypefaceButton) itemView.findViewById(R.id.imagePackIcon);
        thumbView.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack1);
        thumbView.setText("");

        // Sets the starting title and selection to BASIC, matching the templates onViewCreated
        // loads.
        titleText.setText("BASIC");
        selectedPackIcon = "btn_edit_frame_ctgr_pack1";
        selectedPackTag = "BASIC";
        thumbView.setTag("BASIC");
        this.packLayouts.add(bgFrame);

        View itemView2 = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView2.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(0x00000000);
        CustomTypefaceButton thumbView2 = (CustomTypefaceButton) itemView2.findViewById(R.id.imagePackIcon);
        thumbView2.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack2);
        thumbView2.setText("");
        thumbView2.setTag("UNIQUE");
        this.packLayouts.add(bgFrame);

        View itemView3 = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView3.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(0x00000000);
        CustomTypefaceButton thumbView3 = (CustomTypefaceButton) itemView3.findViewById(R.id.imagePackIcon);
        thumbView3.setBackgroundResource(R.drawable.btn_edit_frame_flower_thumb);
        thumbView3.setText("");
        thumbView3.setTag("FLOWER");
        this.packLayouts.add(bgFrame);

        View itemView4 = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView4.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(0x00000000);
        CustomTypefaceButton thumbView4 = (CustomTypefaceButton) itemView4.findViewById(R.id.imagePackIcon);
        thumbView4.setBackgroundResource(R.drawable.btn_edit_frame_birthday_thumb);
        thumbView4.setText("");
        thumbView4.setTag("BIRTHDAY");
        this.packLayouts.add(bgFrame);

        View itemView5 = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView5.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(0x00000000);
        CustomTypefaceButton thumbView5 = (CustomTypefaceButton) itemView5.findViewById(R.id.imagePackIcon);
        thumbView5.setBackgroundResource(R.drawable.btn_edit_frame_raindrop_thumb);
        thumbView5.setText("");
        thumbView5.setTag("RAINDROP");
        this.packLayouts.add(bgFrame);

        View itemView6 = inflater.inflate(R.layout.collage_pack_thumb_item, null);
        bgFrame = (LinearLayout) itemView6.findViewById(R.id.llo_stroke_bg);
        bgFrame.setBackgroundColor(0x00000000);
        CustomTypefaceButton thumbView6 = (CustomTypefaceButton) itemView6.findViewById(R.id.imagePackIcon);
        thumbView6.setBackgroundResource(R.drawable.btn_edit_frame_store);
        thumbView6.setText("");
        thumbView6.setTag("more");

        // touch feedback
        thumbView.setOnTouchListener(this);
        thumbView2.setOnTouchListener(this);
        thumbView3.setOnTouchListener(this);
        thumbView4.setOnTouchListener(this);
        thumbView5.setOnTouchListener(this);
        // onClick
        thumbView.setOnClickListener(this);
        thumbView2.setOnClickListener(this);
        thumbView3.setOnClickListener(this);
        thumbView4.setOnClickListener(this);
        thumbView5.setOnClickListener(this);
        thumbView6.setOnClickListener(this);

        // Appended in order to the strip, which onCreateView emptied just before; downloaded packs
        // are later inserted in front of these.
        packContainer.addView(itemView);
        packContainer.addView(itemView2);
        packContainer.addView(itemView3);
        packContainer.addView(itemView4);
        packContainer.addView(itemView5);
        packContainer.addView(itemView6);
    }

    /**
     * Border color of the highlighted thumbnail, parsed with Color.parseColor each time it is
     * applied.
     */
    public static final String PACK_STROCK_COLOR = "#18bf99";

    @Override
    public void onClick(View v) {
        String name = (String) v.getTag();
        selectedView = v;

        if (TextUtils.isEmpty(name)) {
            return;
        }

        // BASIC and UNIQUE load through DefaultTemplateLoadTask into the grid adapter, while
        // FLOWER, BIRTHDAY, RAINDROP and downloaded packs go through CollageFileLoadTask.
        if (name.compareTo("BASIC") == 0) {
            this.loadDefaultTemplates("datetaken", "", this.templatePath1);
            // Restores full opacity in case onTouch left the button dimmed.
            v.setAlpha(1.0f);
            titleText.setText(name);
            selectedPackIcon = "btn_edit_frame_ctgr_pack1";
            selectedPackTag = name;

            // The highlight is cleared before the clicked frame is colored; reversing the order
            // would reset the new highlight too. The cast assumes the button's direct parent is a
            // LinearLayout.
            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.compareTo("UNIQUE") == 0) {
            this.loadDefaultTemplates("datetaken", "", this.templatePath2);
            v.setAlpha(1.0f);
            titleText.setText(name);
            selectedPackIcon = "btn_edit_frame_ctgr_pack2";
            selectedPackTag = name;

            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.compareTo("FLOWER") == 0) {
            this.loadCollageFromFile("datetaken", "", this.templatePath3);

            v.setAlpha(1.0f);
            titleText.setText(name);
            selectedPackIcon = "btn_edit_frame_flower_thumb";
            selectedPackTag = name;

            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.compareTo("BIRTHDAY") == 0) {
            this.loadCollageFromFile("datetaken", "", this.templatePath4);

            v.setAlpha(1.0f);
            titleText.setText(name);
            selectedPackIcon = "btn_edit_frame_birthday_thumb";
            selectedPackTag = name;

            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.compareTo("RAINDROP") == 0) {
            this.loadCollageFromFile("datetaken", "", this.templatePath5);
            v.setAlpha(1.0f);
            titleText.setText(name);
            selectedPackIcon = "btn_edit_frame_raindrop_thumb";
            selectedPackTag = name;

            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.startsWith(downloadedPrefix)) {
            // replaceFirst treats the prefix as a regex; "Downloaded_" has no special characters,
            // so it strips exactly the leading prefix. The "_file_" marker tells showResult to
            // read this folder instead of a bundled template.
            name = name.replaceFirst(downloadedPrefix, "");
            String downloadPath = this.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            this.loadCollageFromFile("datetaken", "", "_file_" + downloadPath + File.separator + name);

            v.setAlpha(1.0f);
            // The title is cleared here; showResult then sets it to the pack's own name in upper
            // case.
            titleText.setText("");
            selectedPackIcon = null;
            selectedPackTag = "";

            this.clearThumbSelection();
            LinearLayout bgFrame = (LinearLayout) v.getParent();
            bgFrame.setBackgroundColor(Color.parseColor(PACK_STROCK_COLOR));
        } else if (name.compareTo("more") == 0) {
            // Asks the store to open directly on its frame tab; coming back reports
            // ON_STORE_ACTIVITY_RESULT.
            Bundle bundle = new Bundle();
            bundle.putString("GO_TO_DIRECT_TAB", "GO_TO_DIRECT_TAB_FRAME");

            Intent intent = new Intent(this.getActivity(), StoreMainActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, ON_STORE_ACTIVITY_RESULT);
        } else if (name.compareTo("exit") == 0) {
            ((MainActivity) this.getActivity()).drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Makes every registered border frame transparent; the store button's frame is not registered
     * and keeps its color.
     */
    private void clearThumbSelection() {
        if (this.packLayouts == null) {
            return;
        }

        for (int i = 0; i < this.packLayouts.size(); i++) {
            this.packLayouts.get(i).setBackgroundColor(0x00000000);
        }
    }

    /**
     * Only the third argument is used, as the task's single parameter. Each call starts a new task
     * without cancelling earlier ones.
     */
    private void loadDefaultTemplates(String text1, String text2, String text3) {
        new DefaultTemplateLoadTask().execute(new String[]{text3});
    }

    /**
     * Same contract as loadDefaultTemplates: only the third argument reaches the task, and no
     * earlier task is cancelled.
     */
    private void loadCollageFromFile(String text1, String text2, String text3) {
        new CollageFileLoadTask().execute(new String[]{text3});
    }

    /**
     * The background step only joins the parameters into one string. The adapter that reads the
     * pack is built in showResult, on the UI thread.
     */
    class CollageFileLoadTask extends AsyncTask {
        final CollageStyleFragment fragment = CollageStyleFragment.this;
        ArrayList<CollageGroupInfo> groups = new ArrayList<CollageGroupInfo>();
        String collageFilePath = "";

        private CollageFileLoadTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadCollageFromFile passes a String[] as the varargs array.
            return this.joinPaths((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String joinPaths(String... params) {
            this.groups.add(new CollageGroupInfo());

            String totalMessage = "";
            if (params != null) {
                for (String msg : params) {
                    totalMessage += msg;
                }
            }
            return totalMessage;
        }

        /**
         * An empty path leaves the current adapter and title in place.
         */
        protected void showResult(String params) {
            if (this.groups.size() > 0) {
                if (!TextUtils.isEmpty(params)) {
                    // a "_file_" prefix marks a downloaded pack folder instead of a bundled template
                    if (params.startsWith("_file_")) {
                        // Example: "_file_" followed by a Downloads folder path becomes that bare
                        // path, passed with flag false. Bundled template paths are passed
                        // unchanged with flag true.
                        this.collageFilePath = params.replaceFirst("_file_", "");
                        collageAdapter = new CollageDesignAdapter(getActivity(), LayoutInflater.from(getActivity()), this.collageFilePath, false);
                        String collageName = collageAdapter.getCollageName();
                        // The adapter's collage name must be non-null here, because toUpperCase is
                        // called on it directly.
                        titleText.setText(collageName.toUpperCase());
                    } else {
                        this.collageFilePath = "";
                        collageAdapter = new CollageDesignAdapter(getActivity(), LayoutInflater.from(getActivity()), params, true);
                    }

                    collageAdapter.setItemClickListener(new CollageStylePackClickListener(this));
                    styleList.setAdapter(collageAdapter);
                }
            } else {
                ToastHelper.showToast(getActivity(), "empty", 0);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0f);
                break;
        }

        return false;
    }
}
