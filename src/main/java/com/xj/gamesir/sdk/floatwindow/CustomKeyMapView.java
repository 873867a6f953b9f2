/*
 * Builds an Android panel where each controller button code can be associated with a list of other
 * codes, and saves those associations. The static keymap holds the shared state. getKeyMaps fills
 * it from a serialized internal file or, when that yields nothing, with defaults that map each
 * code to itself. The on-screen buttons open showSelectView2, which toggles codes in a button's
 * list and writes the whole map back through saveCustKeyMap. Labels for codes come from mapKeyTag,
 * loaded from a second serialized file, and a long press shows them through showKeyTagInfo until
 * the finger lifts. The constructor loads the map and labels and fills skillCodes before any
 * picker can open, because the pickers read all three.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.model.GameSirButtonCode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The panel implements OnTouchListener so that every button in the diagram can hide the long-press
 * label popup when the finger is released. The handler returns false, so each button's own click
 * and long-click listeners still run.
 */
public class CustomKeyMapView extends RelativeLayout implements View.OnTouchListener {

    private AssetManager assets;

    /**
     * Static, so it holds the context of the most recently built panel; every constructor call
     * reassigns it.
     */
    public static Context mContext;

    /**
     * Shared by all instances and by the static helpers. Each key is a button code, and each value
     * is the list of codes associated with that button. Insertion order sets the row order in the
     * list layout. getKeyMaps and ResetKeyMap can replace or clear the map, so a reference held
     * elsewhere can go stale after a reload.
     */
    public static Map<Integer, List<Integer>> keymap = new LinkedHashMap<>();

    /**
     * Maps a code to its display label. loadMapKeyTag replaces the reference after each successful
     * read. getKeyTag turns a missing or empty entry into a default.
     */
    public static Map<Integer, String> mapKeyTag = new LinkedHashMap<>();
    /**
     * Preference key for the on/off flag; enableCustMap and getCustMapEnabled both use it in the
     * "sp_demo" preferences file.
     */
    private static String enableCustMapPrefKey = "enablecustmap";

    public static boolean simplify = true;
    /**
     * It is read when skillCodes is filled and when the default map is built. While it is true,
     * which is its initial value, the eight codes from 0x100000 to 0x8000000 are left out of both.
     * Changing it affects only panels and defaults created afterwards.
     */
    public static boolean simplify2 = true;

    /**
     * The upper bound on codes per non-stick button in showSelectView2. loadMaxSkillNum overwrites
     * it from preferences each time that picker opens, with 100 as the fallback.
     */
    public static int MaxSkillNum = 100;

    /**
     * Backing counter for generateViewId; it starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with a compare-and-set loop, so concurrent
     * callers get distinct ids until the counter wraps. Example: with the counter at 1 it returns
     * 1 and stores 2; at 0x00FFFFFF it returns 0x00FFFFFF and stores 1, so ids repeat after that
     * many calls. The RIGHT_OF and BELOW rules only need ids that are unique within one
     * RelativeLayout.
     */
    public static int generateViewId() {
        int id;
        int newVal;
        do {
            id = viewIdCounter.get();
            newVal = id + 1;
            if (newVal > 0x00FFFFFF) { // 限制为24位范围
                newVal = 1;
            }
        } while (!viewIdCounter.compareAndSet(id, newVal));
        return id;
    }


    /**
     * Cached display density, where -1 means it has not been read yet. It is read from the first
     * context passed to dip2px and reused for every later call, whatever context those calls pass.
     */
    public static float scale = -1;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue)
    {
        // Only the first call reads the density; later calls skip the lookup.
        if (scale < 0)
        {
            scale = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. With density
        // 2.0, 80dp gives 160.5, cast to 160; with density 1.5, 5dp gives 7.5 + 0.5 = 8. A dpValue
        // of 0 yields 0.
        return (int) (dpValue * scale + 0.5f);
    }

    //按键布局容器
    RelativeLayout l2r2Row;
    /**
     * Like l2r2Row, these containers are recreated on every edit-mode rebuild. The fields keep
     * only the latest instances and are read only inside rebuildLayout.
     */
    RelativeLayout l1r1Row;
    RelativeLayout selectStartRow;
    RelativeLayout controllerPanel;
    RelativeLayout dpadPanel;
    RelativeLayout stickPanel;
    RelativeLayout faceButtonPanel;
    /**
     * Per-instance list of the codes offered by the pickers; its order is the order on screen.
     * initSkillCodes appends to it, and only the constructor calls that, so it is filled once per
     * panel.
     */
    private List<Integer> skillCodes = new ArrayList<Integer>();

    /**
     * The steps must run in this order. The map and labels load first, then the code list, then
     * the layout whose buttons open pickers that read all three.
     */
    public CustomKeyMapView(Context context) {
        super(context);
        assets = getContext().getAssets();
        mContext = context;
        // getKeyMaps returns the existing map unchanged when it already has entries. A second
        // panel therefore sees the first panel's in-memory edits without rereading the file.
        keymap = getKeyMaps(context);
        loadMapKeyTag(context);
        initSkillCodes();
        rebuildLayout(context);
    }



    /**
     * Lists the pickable codes in the same order as the default entries in getKeyMaps. With
     * simplify2 true it appends 34 codes: 16 button codes, 2 stick codes, and 16 further codes
     * from 0xbc to 0xcb.
     */
    private void initSkillCodes() {
        //item:key ABXY
        skillCodes.add(0x40); // A
        skillCodes.add(0x80); // B
        skillCodes.add(0x100); // X
        skillCodes.add(0x200); // Y

        //item:key 方向键
        skillCodes.add(0x00000001); // DPAD_UP
        skillCodes.add(0x00000002); // DPAD_DOWN
        skillCodes.add(0x00000004); // DPAD_LEFT
        skillCodes.add(0x00000008); // DPAD_RIGHT

        skillCodes.add(0x4000);
        skillCodes.add(0x8000);
        //item:key R1 R2
        skillCodes.add(0x800); // R1
        skillCodes.add(0x2000); // R2

        //item:key L1 L2
        skillCodes.add(0x400); // L1
        skillCodes.add(0x1000); // L2

        //item:key select start
        skillCodes.add(0x0010); // SELECT
        skillCodes.add(0x0020); // START

        // Skipped while simplify2 is true; getKeyMaps applies the same condition to its defaults.
        if (!simplify2) {
            skillCodes.add(0x100000);
            skillCodes.add(0x200000);
            skillCodes.add(0x400000);
            skillCodes.add(0x800000);
            skillCodes.add(0x1000000);
            skillCodes.add(0x2000000);
            skillCodes.add(0x4000000);
            skillCodes.add(0x8000000);
        }
        //item:左摇杆
        skillCodes.add(0x00020000); // LEFT_STICK
        //item:右摇杆
        skillCodes.add(0x00040000); // RIGHT_STICK

        // Like every non-stick code, these appear in showSelectView2 only when mapKeyTag gives
        // them a non-empty label.
        skillCodes.add(0x000000bc);
        skillCodes.add(0x000000bd);
        skillCodes.add(0x000000be);
        skillCodes.add(0x000000bf);
        skillCodes.add(0x000000c0);
        skillCodes.add(0x000000c1);
        skillCodes.add(0x000000c2);
        skillCodes.add(0x000000c3);
        skillCodes.add(0x000000c4);
        skillCodes.add(0x000000c5);
        skillCodes.add(0x000000c6);
        skillCodes.add(0x000000c7);
        skillCodes.add(0x000000c8);
        skillCodes.add(0x000000c9);
        skillCodes.add(0x000000ca);
        skillCodes.add(0x000000cb);
    }

    /**
     * Draws the panel for the current mode. Edit mode draws a controller diagram whose buttons
     * open the skill picker; the other mode lists each keymap entry with its associated codes. The
     * method is called again after most edits, so each call first removes what the previous call
     * added. Every exception is caught and printed, so a failure leaves a partly built panel
     * instead of propagating.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void rebuildLayout(final Context context) {
        try {
            //重置布局
            if (editMode) {
                // Each mode removes only its own containers; the picker overlays and the label
                // popup, which are also children of this view, stay in place. Setting each field
                // to null makes the null checks below build fresh containers.
                if (topBar != null) {
                    removeView(topBar);topBar = null;
                }
                if (buttonColumn != null) {
                    removeView(buttonColumn);buttonColumn = null;
                }
            } else {
                if(scrollView != null) {
                    removeView(scrollView);scrollView = null;
                }
                if(bottomBar != null) {
                    removeView(bottomBar);bottomBar = null;
                }
            }
            // The panel background is replaced on every rebuild.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor("#f7f7f7"));
            setBackground(shape);
            if (editMode) {
                //绘制布局调整模式
                GradientDrawable shapeR = new GradientDrawable();
                // Rounded-rectangle style for the shoulder and select/start buttons. shapeR2 below
                // is identical and styles the direction pad.
                shapeR.setShape(GradientDrawable.RECTANGLE);
                shapeR.setColor(Color.parseColor("#FFFFFF"));
                shapeR.setCornerRadius(dip2px(context, 5));
                shapeR.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
                GradientDrawable shapeC = new GradientDrawable();
                shapeC.setShape(GradientDrawable.RECTANGLE);
                shapeC.setColor(Color.parseColor("#FFFFFF"));
                // The corner radius is far larger than the 36dp face buttons and the 90dp stick
                // buttons, so shapeC and shapeC2 draw those buttons as circles.
                shapeC.setCornerRadius(dip2px(context, 5000));
                shapeC.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

                GradientDrawable shapeR2 = new GradientDrawable();
                shapeR2.setShape(GradientDrawable.RECTANGLE);
                shapeR2.setColor(Color.parseColor("#FFFFFF"));
                shapeR2.setCornerRadius(dip2px(context, 5));
                shapeR2.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
                GradientDrawable shapeC2 = new GradientDrawable();
                shapeC2.setShape(GradientDrawable.RECTANGLE);
                shapeC2.setColor(Color.parseColor("#FFFFFF"));
                shapeC2.setCornerRadius(dip2px(context, 5000));
                shapeC2.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

                // 布局边距
                int NAV_WIDTH = dip2px(context, 200);
                // SIDE_MARGIN insets the shoulder buttons from each edge, and NAV_WIDTH insets
                // select and start further toward the middle. BTNMARGIN pads the top bar texts and
                // the outer clusters, and TOPMARGIN spaces the rows and grid cells.
                int SIDE_MARGIN = dip2px(context, 90);
                int BTNMARGIN = dip2px(context, 20);
                int TOPMARGIN = dip2px(context, 3);

                //顶部标题栏
                if (topBar == null) {
                    topBar = new RelativeLayout(context);
                    //上部状态栏
                    topBar.setBackgroundColor(Color.parseColor("#4e92cf"));
                    // The id lets buttonColumn be placed BELOW the bar. The bar is 60dp high and
                    // pinned to the top.
                    topBar.setId(generateViewId());

                    LayoutParams topBarLP = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 60));
                    topBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    addView(topBar, topBarLP);
                }
                TextView tvDone = new TextView(context);
                tvDone.setText("＜ 调整完毕");
                tvDone.setTextColor(Color.parseColor("#FFFFFF"));
                // Writes the current map to the file before asking MyWindowManager to remove the
                // window.
                tvDone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存自定义按键到文件
                        saveCustKeyMap(context);
                        // 关闭布局
                        MyWindowManager.removeKeyMapWindow(context);
                    }});
                LayoutParams llp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llp1.leftMargin = (BTNMARGIN);
                llp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                llp1.addRule(RelativeLayout.CENTER_VERTICAL);
                topBar.addView(tvDone, llp1);

                TextView tvTitle = new TextView(context);
                tvTitle.setText("手柄按键调整");
                tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                LayoutParams llpT = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llpT.addRule(RelativeLayout.CENTER_IN_PARENT);
                llpT.addRule(RelativeLayout.CENTER_VERTICAL);
                topBar.addView(tvTitle, llpT);

                TextView tvRes = new TextView(context);
                tvRes.setText("恢复默认");
                tvRes.setTextColor(Color.parseColor("#FFFFFF"));
                // Restores the default associations through ResetKeyMap. No rebuild follows,
                // because this mode's buttons read keymap only when a picker opens.
                tvRes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomKeyMapView.ResetKeyMap(context);
                    }});
                LayoutParams llp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llp2.rightMargin = (BTNMARGIN);
                llp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp2.addRule(RelativeLayout.CENTER_VERTICAL);
                topBar.addView(tvRes, llp2);

                //按键列
                if (buttonColumn == null) {
                    // A vertical LinearLayout, so the four rows added below stack in order: L2/R2,
                    // L1/R1, select/start, then the controller panel.
                    buttonColumn = new LinearLayout(context);
                    buttonColumn.setOrientation(LinearLayout.VERTICAL);
                    buttonColumn.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    llp.addRule(RelativeLayout.BELOW, topBar.getId());
                    addView(buttonColumn, llp);
                }

                //L2 R2
                l2r2Row = new RelativeLayout(context);
                // Each row is MATCH_PARENT wide, so ALIGN_PARENT_RIGHT on the right-hand button of
                // the row reaches the panel edge.
                l2r2Row.setId(generateViewId());
                LayoutParams l2r2lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                buttonColumn.addView(l2r2Row, l2r2lp);
                TextView l2Button = new TextView(context);
                l2Button.setText("L2");
                l2Button.setTextColor(Color.BLACK);
                l2Button.setBackground(shapeR);
                l2Button.setGravity(Gravity.CENTER);
                l2Button.setPadding(0,0,0,0);
                // Each click passes the button's code to showSelectView2. These codes all have
                // entries in the default map, and the picker looks them up with keymap.get.
                l2Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x1000);
                    }});
                // A long press shows the current labels and returns true, which consumes the press
                // so no click follows. onTouch hides the popup again on ACTION_UP.
                l2Button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x1000);
                        return true;
                    }
                });
                // Registers this view's onTouch, which only hides the label popup on release and
                // returns false, so click handling stays intact.
                l2Button.setOnTouchListener(this);
                LayoutParams l2params = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                // An 80x30dp button, SIDE_MARGIN in from the left with BTNMARGIN above it. A
                // RelativeLayout child with no horizontal rule starts at the left edge.
                l2params.setMargins(SIDE_MARGIN, BTNMARGIN, 0, TOPMARGIN);
                l2r2Row.addView(l2Button, l2params);

                //R2
                TextView tvR2 = new TextView(context);
                tvR2.setText("R2");
                tvR2.setTextColor(Color.BLACK);
                tvR2.setBackground(shapeR);
                tvR2.setPadding(0,0,0,0);
                tvR2.setGravity(Gravity.CENTER);
                tvR2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x2000);
                    }
                });
                tvR2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x2000);
                        return true;
                    }});
                tvR2.setOnTouchListener(this);
                LayoutParams rup2 = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                rup2.setMargins(0, BTNMARGIN, SIDE_MARGIN, TOPMARGIN);
                // R2 mirrors L2: it is aligned to the row's right edge and inset by SIDE_MARGIN on
                // that side.
                rup2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                l2r2Row.addView(tvR2, rup2);

                //L1 R1
                l1r1Row = new RelativeLayout(context);
                l1r1Row.setId(generateViewId());
                LayoutParams l1r1lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                buttonColumn.addView(l1r1Row, l1r1lp);
                //L1
                TextView lbl1 = new TextView(context);
                lbl1.setText("L1");
                lbl1.setTextColor(Color.BLACK);
                lbl1.setBackground(shapeR);
                lbl1.setPadding(0,0,0,0);
                lbl1.setGravity(Gravity.CENTER);
                lbl1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x400);
                    }
                });
                lbl1.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x400);
                        return true;
                    }
                });
                lbl1.setOnTouchListener(this);
                LayoutParams l1r1lp_lp = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                l1r1lp_lp.setMargins(SIDE_MARGIN, TOPMARGIN, 0, TOPMARGIN);
                l1r1Row.addView(lbl1, l1r1lp_lp);

                TextView lbr1 = new TextView(context);
                lbr1.setText("R1");
                lbr1.setTextColor(Color.BLACK);
                lbr1.setBackground(shapeR);
                lbr1.setPadding(0,0,0,0);
                lbr1.setGravity(Gravity.CENTER);
                lbr1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x800);
                    }
                });
                lbr1.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x800);
                        return true;
                    }
                });
                lbr1.setOnTouchListener(this);
                LayoutParams lbr1_lp = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                lbr1_lp.setMargins(0, TOPMARGIN, SIDE_MARGIN, TOPMARGIN);
                lbr1_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                l1r1Row.addView(lbr1, lbr1_lp);

                //选项列
                selectStartRow =new RelativeLayout(context);
                selectStartRow.setId(generateViewId());
                LayoutParams ssrlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                buttonColumn.addView(selectStartRow, ssrlp);

                //select
                TextView selectButton = new TextView(context);
                selectButton.setText("select");
                selectButton.setId(generateViewId());
                selectButton.setTextColor(Color.BLACK);
                selectButton.setBackground(shapeR);
                selectButton.setPadding(0,0,0,0);
                selectButton.setGravity(Gravity.CENTER);
                selectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x10);
                    }
                });
                selectButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x10);
                        return true;
                    }
                });
                selectButton.setOnTouchListener(this);
                LayoutParams llpss = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                // Select and start sit NAV_WIDTH in from each side, closer to the centre than the
                // shoulder buttons.
                llpss.setMargins(NAV_WIDTH, TOPMARGIN, 0, TOPMARGIN);
                llpss.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                selectStartRow.addView(selectButton, llpss);

                //start
                TextView startButton = new TextView(context);
                startButton.setText("start");
                startButton.setTextColor(Color.BLACK);
                startButton.setBackground(shapeR);
                startButton.setPadding(0, 0, 0, 0);
                startButton.setGravity(Gravity.CENTER);
                startButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x20);
                    }
                });
                startButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x20);
                        return true;
                    }
                });
                startButton.setOnTouchListener(this);
                LayoutParams startP = new LayoutParams(dip2px(context, 80), dip2px(context, 30));
                startP.setMargins(0, TOPMARGIN, NAV_WIDTH, TOPMARGIN);
                startP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                selectStartRow.addView(startButton, startP);

                //操控容器
                controllerPanel = new RelativeLayout(context);
                // controllerPanel holds three clusters: the direction pad pinned left, the sticks
                // centred, and the face buttons pinned right.
                controllerPanel.setId(generateViewId());
                LayoutParams clup = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                buttonColumn.addView(controllerPanel, clup);

                //1 方向键
                dpadPanel = new RelativeLayout(context);
                dpadPanel.setId(generateViewId());
                LayoutParams dpadcroup = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                dpadcroup.setMargins(BTNMARGIN, TOPMARGIN, 0,0);
                dpadcroup.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                controllerPanel.addView(dpadPanel,dpadcroup);

                // 方向左上占位
                TextView topleftButton = new TextView(context);
                topleftButton.setText("上左");
                topleftButton.setTextColor(Color.BLACK);
                topleftButton.setId(generateViewId());
                // This placeholder is invisible. INVISIBLE keeps its 36dp cell in the layout,
                // which GONE would not. The direction buttons placed RIGHT_OF or BELOW it
                // therefore land in a 3x3 grid: up at row 1 column 2, left at row 2 column 1,
                // right at row 2 column 3, down at row 3 column 2.
                topleftButton.setVisibility(View.INVISIBLE);
                topleftButton.setBackground(shapeR2);
                topleftButton.setGravity(Gravity.CENTER);
                LayoutParams topleftButtonLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                topleftButtonLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                dpadPanel.addView(topleftButton, topleftButtonLP);

                //UP
                TextView topYButton = new TextView(context);
                topYButton.setText("上");
                topYButton.setPadding(0, 0, 0, 0);
                topYButton.setTextColor(Color.BLACK);
                topYButton.setId(generateViewId());
                topYButton.setBackground(shapeR2);
                topYButton.setGravity(Gravity.CENTER);
                topYButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x01);
                    }
                });
                topYButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x01);
                        return true;
                    }
                });
                topYButton.setOnTouchListener(this);
                LayoutParams topYLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                topYLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);

                topYLP.addRule(RelativeLayout.RIGHT_OF, topleftButton.getId());
                dpadPanel.addView(topYButton, topYLP);

                // 方向左
                TextView leftButton = new TextView(context);
                leftButton.setText("左");
                leftButton.setPadding(0, 0, 0, 0);
                leftButton.setTextColor(Color.BLACK);
                leftButton.setId(generateViewId());
                leftButton.setBackground(shapeR2);
                leftButton.setGravity(Gravity.CENTER);
                leftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x04);
                    }
                });
                leftButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x04);
                        return true;
                    }
                });
                leftButton.setOnTouchListener(this);
                LayoutParams leftBtnLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                leftBtnLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                leftBtnLP.addRule(RelativeLayout.BELOW, topleftButton.getId());
                dpadPanel.addView(leftButton, leftBtnLP);

                // 中心
                TextView centerButton = new TextView(context);
                centerButton.setText("中");
                centerButton.setPadding(0, 0, 0, 0);
                centerButton.setTextColor(Color.BLACK);
                centerButton.setId(generateViewId());
                // The centre cell is also invisible. It exists only so the right and down buttons
                // can anchor to it.
                centerButton.setVisibility(View.INVISIBLE);
                centerButton.setBackground(shapeR2);
                centerButton.setGravity(Gravity.CENTER);
                LayoutParams centerLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                centerLP.addRule(RelativeLayout.BELOW, topleftButton.getId());
                centerLP.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
                centerLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                dpadPanel.addView(centerButton, centerLP);

                // 方向右
                TextView righButton = new TextView(context);
                righButton.setText("右");
                righButton.setPadding(0, 0, 0, 0);
                righButton.setTextColor(Color.BLACK);
                righButton.setId(generateViewId());
                righButton.setBackground(shapeR2);
                righButton.setGravity(Gravity.CENTER);
                righButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x08);
                    }
                });
                righButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x08);
                        return true;
                    }
                });
                righButton.setOnTouchListener(this);
                LayoutParams rightBtnLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                rightBtnLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                rightBtnLP.addRule(RelativeLayout.BELOW, topleftButton.getId());
                rightBtnLP.addRule(RelativeLayout.RIGHT_OF, centerButton.getId());
                dpadPanel.addView(righButton, rightBtnLP);

                // 方向下
                TextView bottomButton = new TextView(context);
                bottomButton.setText("下");
                bottomButton.setPadding(0, 0, 0, 0);
                bottomButton.setTextColor(Color.BLACK);
                bottomButton.setId(generateViewId());
                bottomButton.setBackground(shapeR2);
                bottomButton.setGravity(Gravity.CENTER);
                bottomButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x02);
                    }
                });
                bottomButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x02);
                        return true;
                    }
                });
                bottomButton.setOnTouchListener(this);
                LayoutParams bottomBTNLP = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                bottomBTNLP.addRule(RelativeLayout.BELOW, centerButton.getId());
                bottomBTNLP.addRule(RelativeLayout.RIGHT_OF, topleftButton.getId());
                bottomBTNLP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                dpadPanel.addView(bottomButton, bottomBTNLP);

                //2 摇杆
                stickPanel = new RelativeLayout(context);
                stickPanel.setId(generateViewId());
                LayoutParams spP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // stickPanel is centred in controllerPanel between the two clusters. Its hint text
                // sits on top, and both stick buttons are placed BELOW it.
                spP.addRule(RelativeLayout.CENTER_IN_PARENT);
                spP.setMargins(0, TOPMARGIN, 0, 0);
                controllerPanel.addView(stickPanel, spP);

                TextView rdbv = new TextView(context);
                rdbv.setText("  点击按键，调整关联技能  \n长按按钮可查看当前关联技能");
                rdbv.setTextColor(Color.parseColor("#acacac"));
                // The hint needs an id because both stick buttons use it in a BELOW rule.
                rdbv.setId(generateViewId());
                rdbv.setGravity(Gravity.CENTER);
                rdbv.setPadding(0,0,0,0);
                LayoutParams rdbvrLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rdbvrLP.topMargin = dip2px(context, 10);
                rdbvrLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                stickPanel.addView(rdbv, rdbvrLP);

                //左摇杆
                TextView lsticks = new TextView(context);
                lsticks.setText("左摇杆");
                lsticks.setPadding(0, 0, 0, 0);
                lsticks.setTextColor(Color.BLACK);
                lsticks.setId(generateViewId());
                lsticks.setBackground(shapeC2);
                lsticks.setGravity(Gravity.CENTER);
                lsticks.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stick codes open the picker in single-choice form. Only the two stick
                        // codes are listed there, and the stick can hold at most one of them.
                        showSelectView2(context, CustomKeyMapView.this, 0x00020000);
                    }
                });
                lsticks.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x00020000);
                        return true;
                    }
                });
                lsticks.setOnTouchListener(this);
                LayoutParams lstickLP = new LayoutParams(dip2px(context, 90), dip2px(context, 90));
                lstickLP.addRule(RelativeLayout.BELOW, rdbv.getId());
                // A 90dp round button. The left stick's right margin and the right stick's left
                // margin add up to a 52dp gap between the sticks.
                lstickLP.rightMargin = dip2px(context, 26);
                lstickLP.topMargin = dip2px(context, 32);
                stickPanel.addView(lsticks, lstickLP);

                //右摇杆
                TextView rsticks = new TextView(context);
                rsticks.setText("右摇杆");
                rsticks.setPadding(0, 0, 0, 0);
                rsticks.setTextColor(Color.BLACK);
                rsticks.setId(generateViewId());
                rsticks.setBackground(shapeC2);
                rsticks.setGravity(Gravity.CENTER);
                rsticks.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x00040000);
                    }
                });
                rsticks.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x00040000);
                        return true;
                    }
                });
                rsticks.setOnTouchListener(this);
                LayoutParams rstickLP2 = new LayoutParams(dip2px(context, 90), dip2px(context, 90));
                rstickLP2.leftMargin = dip2px(context, 26);
                rstickLP2.topMargin = dip2px(context, 32);
                rstickLP2.addRule(RelativeLayout.RIGHT_OF, lsticks.getId());
                rstickLP2.addRule(RelativeLayout.BELOW, rdbv.getId());

                stickPanel.addView(rsticks, rstickLP2);

                //3 X Y A B
                faceButtonPanel = new RelativeLayout(context);
                faceButtonPanel.setId(generateViewId());
                LayoutParams fbtnp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                fbtnp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fbtnp.setMargins(0, TOPMARGIN, BTNMARGIN, 0);
                controllerPanel.addView(faceButtonPanel,fbtnp);

                //左上占位
                TextView topYButton2 = new TextView(context);
                topYButton2.setText("上左1");
                topYButton2.setTextColor(Color.BLACK);
                topYButton2.setId(generateViewId());
                // Uses the same placeholder grid as the direction pad: X at the top centre, Y on
                // the left, A on the right, B at the bottom.
                topYButton2.setVisibility(View.INVISIBLE);
                topYButton2.setBackground(shapeC);
                topYButton2.setGravity(Gravity.CENTER);
                LayoutParams topYLP2 = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                topYLP2.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);

                faceButtonPanel.addView(topYButton2, topYLP2);

                //X
                TextView topYButton3 = new TextView(context);
                topYButton3.setText("X");
                topYButton3.setPadding(0, 0, 0, 0);
                topYButton3.setTextColor(Color.BLACK);
                topYButton3.setId(generateViewId());
                topYButton3.setBackground(shapeC);
                topYButton3.setGravity(Gravity.CENTER);
                topYButton3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x100);
                    }
                });
                topYButton3.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x100);
                        return true;
                    }
                });
                topYButton3.setOnTouchListener(this);
                LayoutParams topYLP3 = new LayoutParams(dip2px(context, 36), dip2px(context, 36));
                topYLP3.addRule(RelativeLayout.RIGHT_OF, topYButton2.getId());
                topYLP3.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);

                faceButtonPanel.addView(topYButton3, topYLP3);

                //Y
                TextView leftButton2 = new TextView(context);
                leftButton2.setText("Y");
                leftButton2.setPadding(0, 0, 0, 0);
                leftButton2.setTextColor(Color.BLACK);
                leftButton2.setId(generateViewId());
                leftButton2.setBackground(shapeC);
                leftButton2.setGravity(Gravity.CENTER);
                leftButton2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x200);
                    }
                });
                leftButton2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x200);
                        return true;
                    }
                });
                leftButton2.setOnTouchListener(this);
                RelativeLayout.LayoutParams leftButton2LP = new RelativeLayout.LayoutParams(dip2px(context, 36), dip2px(context, 36));
                leftButton2LP.addRule(RelativeLayout.BELOW, topYButton2.getId());
                leftButton2LP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                faceButtonPanel.addView(leftButton2, leftButton2LP);

                // 中心
                TextView centerButton2 = new TextView(context);
                centerButton2.setText("中");
                centerButton2.setTextColor(Color.BLACK);
                centerButton2.setId(generateViewId());
                // This invisible centre cell anchors A and B, as in the direction pad.
                centerButton2.setVisibility(View.INVISIBLE);
                centerButton2.setBackground(shapeC);
                centerButton2.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams centerButton2LP = new RelativeLayout.LayoutParams(dip2px(context, 36), dip2px(context, 36));
                centerButton2LP.addRule(RelativeLayout.BELOW, topYButton2.getId());
                centerButton2LP.addRule(RelativeLayout.RIGHT_OF, leftButton2.getId());
                centerButton2LP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);

                faceButtonPanel.addView(centerButton2, centerButton2LP);

                //A
                TextView rightButton2 = new TextView(context);
                rightButton2.setText("A");
                rightButton2.setPadding(0, 0, 0, 0);
                rightButton2.setTextColor(Color.BLACK);
                rightButton2.setId(generateViewId());
                rightButton2.setBackground(shapeC);
                rightButton2.setGravity(Gravity.CENTER);
                rightButton2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x40);
                    }
                });
                rightButton2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x40);
                        return true;
                    }
                });
                rightButton2.setOnTouchListener(this);
                RelativeLayout.LayoutParams rightButton2LP = new RelativeLayout.LayoutParams(dip2px(context, 36), dip2px(context, 36));
                rightButton2LP.addRule(RelativeLayout.BELOW, topYButton2.getId());
                rightButton2LP.addRule(RelativeLayout.RIGHT_OF, centerButton2.getId());
                rightButton2LP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                faceButtonPanel.addView(rightButton2, rightButton2LP);

                //B
                TextView bottomButton2 = new TextView(context);
                bottomButton2.setText("B");
                bottomButton2.setPadding(0, 0, 0, 0);
                bottomButton2.setTextColor(Color.BLACK);
                bottomButton2.setId(generateViewId());
                bottomButton2.setBackground(shapeC);
                bottomButton2.setGravity(Gravity.CENTER);
                bottomButton2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectView2(context, CustomKeyMapView.this, 0x80);
                    }
                });
                bottomButton2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showKeyTagInfo(context, CustomKeyMapView.this, 0x80);
                        return true;
                    }
                });
                bottomButton2.setOnTouchListener(this);
                RelativeLayout.LayoutParams bottomButton2LP = new RelativeLayout.LayoutParams(dip2px(context, 36), dip2px(context, 36));
                bottomButton2LP.addRule(RelativeLayout.BELOW, centerButton2.getId());
                bottomButton2LP.addRule(RelativeLayout.RIGHT_OF, topYButton2.getId());
                bottomButton2LP.setMargins(TOPMARGIN, TOPMARGIN, TOPMARGIN, TOPMARGIN);
                faceButtonPanel.addView(bottomButton2, bottomButton2LP);
            } else {
                //绘制列表模式
                bottomBar = new RelativeLayout(context);
                // List mode draws a 50dp bar with four buttons and a scroll view of mapping rows.
                // The buttons' left margins step by 84dp: 24, 108, 192 and 276dp.
                LayoutParams fric = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 50));
                addView(bottomBar, fric);
                Button bnAdd = new Button(context);
                bnAdd.setText("保存");
                LayoutParams llpAdd = new LayoutParams(dip2px(context, 60), dip2px(context, 50));
                llpAdd.setMargins(dip2px(context, 24), 0, 0, 0);
                bnAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存自定义按键到文件
                        saveCustKeyMap(context);
                        // 关闭布局
                        MyWindowManager.removeKeyMapWindow(context);
                    }});
                bottomBar.addView(bnAdd, llpAdd);

                Button bnQuit = new Button(context);
                bnQuit.setText("取消");
                LayoutParams llpQuit = new LayoutParams(dip2px(context, 60), dip2px(context, 50));
                llpQuit.setMargins(dip2px(context, 108), 0, 0, 0);
                // Closes without writing the file. Changes made in this mode stay in the static
                // in-memory map, so they remain visible to other code until the map is reloaded or
                // reset.
                bnQuit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyWindowManager.removeKeyMapWindow(context);
                    } });
                bottomBar.addView(bnQuit, llpQuit);

                Button bnReset = new Button(context);
                bnReset.setText("重置");
                LayoutParams llpReset = new LayoutParams(dip2px(context, 60), dip2px(context, 50));
                llpReset.setMargins(dip2px(context, 192), 0, 0, 0);
                // Unlike the edit-mode reset, this one rebuilds, because the list shows the keymap
                // contents directly.
                bnReset.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomKeyMapView.ResetKeyMap(context);
                        try {
                            rebuildLayout(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } });
                bottomBar.addView(bnReset, llpReset);
                Button bnEnable = new Button(context);
                // The label reflects InputInterceptor.enableKeyCustMap at build time, which is why
                // the toggle below rebuilds after changing the flag.
                if(InputInterceptor.enableKeyCustMap) {
                    bnEnable.setText("禁用");
                }else{
                    bnEnable.setText("开启");
                }
                LayoutParams llpEnable = new LayoutParams(dip2px(context, 60), dip2px(context, 50));
                llpEnable.setMargins(dip2px(context, 276), 0, 0, 0);
                bnEnable.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Writes the inverted flag, then reads it back from preferences. The
                            // in-memory flag then matches what is stored, even when the write
                            // failed and was only logged.
                            enableCustMap(context,!InputInterceptor.enableKeyCustMap);
                            InputInterceptor.enableKeyCustMap = getCustMapEnabled(context);
                            rebuildLayout(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } });
                bottomBar.addView(bnEnable, llpEnable);
                scrollView = new ScrollView(context);
                LayoutParams llpScroll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                llpScroll.setMargins(dip2px(context,10), dip2px(context,10), dip2px(context,10), dip2px(context,10));
                addView(scrollView,llpScroll);
                RelativeLayout totalPanel = new RelativeLayout(context);
                // A fixed 500dp content height. Rows are placed by top margin rather than stacked,
                // so the height does not grow with the number of rows.
                LayoutParams llpTotalPanel = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 500));
                scrollView.addView(totalPanel, llpTotalPanel);

                // curRow is the next free 30dp row. An entry takes one row per associated code,
                // with its name and + sharing the first row; an entry with no codes still takes
                // one row. Example: entries holding 2 codes and then 0 codes place the first at
                // rows 0-1 and the second at row 2, so a third entry would start at row 3.
                int curRow = 0;
                for (Map.Entry<Integer, List<Integer>> keyvalue : keymap.entrySet()) {
                        TextView keyname = new TextView(context);
                        keyname.setText(GameSirButtonCode.getKeyCodeStr2(keyvalue.getKey()));
                        keyname.setPadding(dip2px(context, 5), 0, 0, 0);
                        keyname.setBackgroundColor(Color.parseColor("darkgray"));
                        LayoutParams keynamelp = new LayoutParams(dip2px(context, 150), dip2px(context, 20));
                        // The top margin is curRow * 30 dp, so row 2 sits 60dp down.
                        keynamelp.setMargins(0, dip2px(context, curRow * 30), 0, 0);
                        totalPanel.addView(keyname, keynamelp);

                        TextView addkey = new TextView(context);
                        addkey.setText("+");
                        addkey.setGravity(Gravity.CENTER);
                        // The + button carries its button code as an Integer tag, which the click
                        // handler reads back.
                        addkey.setTag(keyvalue.getKey());
                        addkey.setBackgroundColor(Color.parseColor("darkgray"));
                        LayoutParams addkeylp = new LayoutParams(dip2px(context, 30), dip2px(context, 20));
                        // Column offsets: the name at 0, + at 152dp (30 + 90 + 32), and the
                        // associated codes at 184dp.
                        addkeylp.setMargins(dip2px(context, 30 + 90 + 32), dip2px(context, curRow * 30), 0, 0);
                        addkey.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the older picker, then rebuilds. In this mode
                                // rebuildLayout removes only scrollView and bottomBar, so the
                                // selectPanel just added stays.
                                Integer key = (Integer) v.getTag();
                                // 显示选择窗口
                                showSelectView(context, CustomKeyMapView.this, key);
                                // 重建自定义布局
                                rebuildLayout(context);
                            }});
                        totalPanel.addView(addkey, addkeylp);

                        List<Integer> keys = keyvalue.getValue();
                        for (int i = 0; i < keys.size(); i++) {
                            TextView mapkey = new TextView(context);
                            mapkey.setText(i + ":" + GameSirButtonCode.getKeyCodeStr2(keys.get(i)) + getKeyTag(keys.get(i)));
                            mapkey.setBackgroundColor(Color.parseColor("darkgray"));
                            // The tag encodes the button code and the associated code in decimal
                            // as "key:value", and the click handler splits it back. Example: A
                            // associated with itself gives "64:64", since 0x40 = 64.
                            mapkey.setTag(keyvalue.getKey() + ":" + keys.get(i));
                            mapkey.setPadding(dip2px(context, 5), 0, 0, 0); // 设置左内边距
                            LayoutParams mapkeylp = new LayoutParams(dip2px(context, 150), dip2px(context, 20));
                            mapkeylp.setMargins(dip2px(context, 30 + 90 + 32 + 32), dip2px(context, curRow * 30), 0, 0);
                            mapkey.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String skey = (String) v.getTag();
                                    String[] skeys = skey.split(":");
                                    // The handler acts only on tags with exactly two parts. vval
                                    // is an Integer, so List.remove(Object) removes the first
                                    // matching value rather than treating the number as an index.
                                    if (skeys.length == 2) {
                                        Integer kkey = Integer.parseInt(skeys[0]);
                                        Integer vval = Integer.parseInt(skeys[1]);
                                        // 删除映射按键
                                        keymap.get(kkey).remove(vval);
                                        // 重建自定义布局
                                        rebuildLayout(context);
                                    }
                                } });
                            totalPanel.addView(mapkey, mapkeylp);
                            curRow++;
                        }
                        // With at least one code, the ++ and the -- cancel out, because the inner
                        // loop has already advanced past the entry's last row.
                        curRow++;
                        if(keys.size()>0) {
                            curRow--;
                        }
                    }
            }
            // Copies the size from the layout params given to this view. showSelectView uses
            // viewWidth to centre its cancel button. The fields are static, so the panel rebuilt
            // last sets them.
            viewWidth = getLayoutParams().width;
            viewHeight = getLayoutParams().height;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chooses which layout rebuildLayout draws; it starts true, which selects the controller
     * diagram.
     */
    private boolean editMode = true;
    SharedPreferences preferences = null;
    /**
     * Containers that rebuildLayout adds and removes; a null field means that container is not
     * currently attached.
     */
    RelativeLayout topBar = null;
    LinearLayout buttonColumn = null;
    RelativeLayout bottomBar = null;
    ScrollView scrollView = null;
    public static int viewWidth;
    public static int viewHeight;

    /**
     * Non-null while the older picker is showing. showSelectView ignores further calls until
     * removeSelectView clears it.
     */
    private RelativeLayout selectPanel = null;
    /**
     * The older picker lists every code in skillCodes in two columns. A tap appends that code to
     * keyCode's list, closes the picker and rebuilds. It does not consult MaxSkillNum and does not
     * save, so the file changes only on a later save.
     */
    public void showSelectView(final Context context, final ViewGroup sv, final Integer keyCode) {
        if (selectPanel == null) {

            selectPanel = new RelativeLayout(context);
            LayoutParams rpsp = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 300));
            selectPanel.setBackgroundColor(Color.parseColor("#FF211b1a"));
            rpsp.setMargins(10, 10, 10, 10);
            sv.addView(selectPanel, rpsp);

            // 说明
            TextView tv = new TextView(context);
            tv.setBackgroundColor(Color.parseColor("darkgray"));
            tv.setText("为 " + GameSirButtonCode.getKeyCodeStr2(keyCode) + " 增加映射按键");
            tv.setGravity(Gravity.CENTER);
            LayoutParams rpsv = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 20));
            selectPanel.addView(tv, rpsv);

            ScrollView scrollview1 = new ScrollView(context);
            LayoutParams rpsv1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rpsv1.setMargins(dip2px(context,10), dip2px(context,30), dip2px(context,10), dip2px(context,10));
            selectPanel.addView(scrollview1,rpsv1);

            RelativeLayout rl1 = new RelativeLayout(context);
            LayoutParams rpv1 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context,400));
            rpv1.setMargins(10, 10, 10, 10);
            scrollview1.addView(rl1,rpv1);

            for (int i = 0; i < skillCodes.size(); i++) {
                TextView all = new TextView(context);
                all.setText(i + ":" + GameSirButtonCode.getKeyCodeStr2(skillCodes.get(i)) + getKeyTag(skillCodes.get(i)));
                all.setBackgroundColor(Color.parseColor("darkgray"));
                all.setPadding(dip2px(context, 5), 0, 0, 0); // 设置左内边距
                all.setTag(skillCodes.get(i));

                // Even indexes go to the left column and odd indexes to the right column at 180dp,
                // with the row given by integer division. Example: i = 5 is odd, so the item sits
                // 180dp from the left and 5 / 2 * 30 = 60dp down.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(dip2px(context, 150), dip2px(context, 20));

                //偶数项在左列，奇数项在右列
                if(i % 2 == 0){
                    rp.setMargins(0, dip2px(context, i / 2 * 30 + 0), 0, 0);
                }else{
                    rp.setMargins(dip2px(context, 180), dip2px(context, i / 2 * 30 + 0), 0, 0);
                }
                rl1.addView(all, rp);
                all.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 增加映射按键
                        Integer key = (Integer) v.getTag();
                        // keyCode is captured from the method argument, so every item adds to the
                        // same button's list. The lookup expects keyCode to be a key in keymap
                        // already.
                        keymap.get(keyCode).add(key);
                        // 关闭选择窗口
                        removeSelectView(context, sv);
                        // 重建自定义布局
                        rebuildLayout(context);
                    } });
            }

            Button cancel = new Button(context);
            cancel.setText("取消");
            RelativeLayout.LayoutParams rpbl = new RelativeLayout.LayoutParams(dip2px(context, 100), dip2px(context, 50));
            // Centres the 100dp button horizontally using viewWidth from the last rebuild, and
            // places it 250dp down inside the 300dp panel.
            rpbl.setMargins((viewWidth - dip2px(context, 100)) / 2, dip2px(context, 250), 0, 0);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭选择窗口
                    removeSelectView(context, sv);
                } });
            selectPanel.addView(cancel, rpbl);
        }
    }

    /**
     * Clearing the field is what allows showSelectView to build a new panel next time.
     */
    public void removeSelectView(Context context, ViewGroup sv) {
        if (selectPanel != null) {
            sv.removeView(selectPanel);
            selectPanel = null;
        }
    }

    /**
     * Decodes the stream and wraps the result. The stream is not closed here, so the caller still
     * owns it.
     */
    public Drawable inputStream2Drawable(InputStream is)
    {
        Bitmap bitmap = InputStream2Bitmap(is);
        return bitmap2Drawable(bitmap);
    }

    // 完成Bitmap转Drawable的包装方法
    public Drawable bitmap2Drawable(Bitmap bitmap)
    {
        return new BitmapDrawable(bitmap);
    }

    // InputStream转Bitmap
    public Bitmap InputStream2Bitmap(InputStream is)
    {
        // BitmapFactory.decodeStream returns null when the data cannot be decoded, and that null
        // is passed on unchanged.
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Loads in three steps. It returns the in-memory map if it has entries. Otherwise it replaces
     * the map with the one deserialized from keymapdatas.txt; a missing or unreadable file is
     * silently ignored, which is the first-run path. If the map is still empty, it fills defaults
     * where each code maps to a one-element list holding itself: 34 entries with simplify2 true,
     * in the same order as skillCodes.
     */
    public static Map<Integer, List<Integer>> getKeyMaps(Context context) {
        // 1.如果有直接取映射集合
        if (keymap.size() > 0) {
            return keymap;
        }
        // 2.从内部存储文件中读取
        try (FileInputStream istream = context.openFileInput("keymapdatas.txt")) {

            ObjectInput oip = new ObjectInputStream(istream);
            // readObject returns the map that saveCustKeyMap or ResetKeyMap wrote. A stored empty
            // map, which ResetKeyMap writes, falls through to the defaults below.
            keymap = (Map<Integer, List<Integer>>) oip.readObject();
            oip.close();
        } catch (Exception e) {
        }
        // 3.如果为空给一个默认值，每个按键映射到自身
        if (keymap.size() == 0) {
            keymap.put(0x40, new ArrayList<Integer>());
            keymap.get(0x40).add(0x40);
            keymap.put(0x80, new ArrayList<Integer>());
            keymap.get(0x80).add(0x80);
            keymap.put(0x100, new ArrayList<Integer>());
            keymap.get(0x100).add(0x100);
            keymap.put(0x200, new ArrayList<Integer>());
            keymap.get(0x200).add(0x200);

            keymap.put(0x01, new ArrayList<Integer>());
            keymap.get(0x01).add(0x01);
            keymap.put(0x02, new ArrayList<Integer>());
            keymap.get(0x02).add(0x02);
            keymap.put(0x04, new ArrayList<Integer>());
            keymap.get(0x04).add(0x04);
            keymap.put(0x08, new ArrayList<Integer>());
            keymap.get(0x08).add(0x08);

            keymap.put(0x4000, new ArrayList<Integer>());
            keymap.get(0x4000).add(0x4000);
            keymap.put(0x8000, new ArrayList<Integer>());
            keymap.get(0x8000).add(0x8000);

            keymap.put(0x800, new ArrayList<Integer>());
            keymap.get(0x800).add(0x800);
            keymap.put(0x2000, new ArrayList<Integer>());
            keymap.get(0x2000).add(0x2000);

            keymap.put(0x400, new ArrayList<Integer>());
            keymap.get(0x400).add(0x400);
            keymap.put(0x1000, new ArrayList<Integer>());
            keymap.get(0x1000).add(0x1000);

            keymap.put(0x10, new ArrayList<Integer>());
            keymap.get(0x10).add(0x10);
            keymap.put(0x20, new ArrayList<Integer>());
            keymap.get(0x20).add(0x20);

            // Uses the same simplify2 condition as initSkillCodes, so the defaults and the
            // pickable codes agree.
            if (!simplify2) {
                keymap.put(0x100000, new ArrayList<Integer>());
                keymap.get(0x100000).add(0x100000);
                keymap.put(0x200000, new ArrayList<Integer>());
                keymap.get(0x200000).add(0x200000);
                keymap.put(0x400000, new ArrayList<Integer>());
                keymap.get(0x400000).add(0x400000);
                keymap.put(0x800000, new ArrayList<Integer>());
                keymap.get(0x800000).add(0x800000);
                keymap.put(0x1000000, new ArrayList<Integer>());
                keymap.get(0x1000000).add(0x1000000);
                keymap.put(0x2000000, new ArrayList<Integer>());
                keymap.get(0x2000000).add(0x2000000);
                keymap.put(0x4000000, new ArrayList<Integer>());
                keymap.get(0x4000000).add(0x4000000);
                keymap.put(0x8000000, new ArrayList<Integer>());
                keymap.get(0x8000000).add(0x8000000);
            }
            //摇杆映射
            keymap.put(0x00020000, new ArrayList<Integer>());
            keymap.get(0x00020000).add(0x00020000);
            keymap.put(0x00040000, new ArrayList<Integer>());
            keymap.get(0x00040000).add(0x00040000);

            keymap.put(0x000000bc, new ArrayList<Integer>());
            keymap.get(0x000000bc).add(0x000000bc);
            keymap.put(0x000000bd, new ArrayList<Integer>());
            keymap.get(0x000000bd).add(0x000000bd);
            keymap.put(0x000000be, new ArrayList<Integer>());
            keymap.get(0x000000be).add(0x000000be);
            keymap.put(0x000000bf, new ArrayList<Integer>());
            keymap.get(0x000000bf).add(0x000000bf);
            keymap.put(0x000000c0, new ArrayList<Integer>());
            keymap.get(0x000000c0).add(0x000000c0);
            keymap.put(0x000000c1, new ArrayList<Integer>());
            keymap.get(0x000000c1).add(0x000000c1);
            keymap.put(0x000000c2, new ArrayList<Integer>());
            keymap.get(0x000000c2).add(0x000000c2);
            keymap.put(0x000000c3, new ArrayList<Integer>());
            keymap.get(0x000000c3).add(0x000000c3);
            keymap.put(0x000000c4, new ArrayList<Integer>());
            keymap.get(0x000000c4).add(0x000000c4);
            keymap.put(0x000000c5, new ArrayList<Integer>());
            keymap.get(0x000000c5).add(0x000000c5);
            keymap.put(0x000000c6, new ArrayList<Integer>());
            keymap.get(0x000000c6).add(0x000000c6);
            keymap.put(0x000000c7, new ArrayList<Integer>());
            keymap.get(0x000000c7).add(0x000000c7);
            keymap.put(0x000000c8, new ArrayList<Integer>());
            keymap.get(0x000000c8).add(0x000000c8);
            keymap.put(0x000000c9, new ArrayList<Integer>());
            keymap.get(0x000000c9).add(0x000000c9);
            keymap.put(0x000000ca, new ArrayList<Integer>());
            keymap.get(0x000000ca).add(0x000000ca);
            keymap.put(0x000000cb, new ArrayList<Integer>());
            keymap.get(0x000000cb).add(0x000000cb);
        }
        return keymap;
    }

    /**
     * Stores the flag in the private "sp_demo" preferences. Any exception is only logged, which
     * leaves the previous value stored.
     */
    public static void enableCustMap(Context context,boolean enableCustMap) {
        try {
        SharedPreferences preferences = context.getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
        // 存入数据
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(enableCustMapPrefKey, enableCustMap);
        // commit writes synchronously, so a getCustMapEnabled call made right after sees the new
        // value.
        editor.commit();
        } catch (Exception e) {
            LogUtil.e(GamesirUtil.LOGTAG, e.toString());
        }
    }

    /**
     * Returns false when the flag was never stored or when reading it throws.
     */
    public  static boolean getCustMapEnabled(Context context) {
        boolean enableCustMap = false;
        try {
        SharedPreferences preferences = context.getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
        // 读取数据
        enableCustMap = preferences.getBoolean(enableCustMapPrefKey, false);
        } catch (Exception e) {
            LogUtil.e(GamesirUtil.LOGTAG, e.toString());
        }
        return  enableCustMap;
    }

    /**
     * Returns the list stored in keymap itself, so changes made through it change the shared map.
     * It returns null when the code has no entry, and showKeyTagInfo checks for that.
     */
    public static List<Integer> getKeyMaps(int key) {
        return keymap.get(key);
    }

    //清空按键映射
    public static void ResetKeyMap(Context context) {
        // Clears the map and writes the empty map to keymapdatas.txt; getKeyMaps then refills
        // memory with the defaults. The file keeps the empty map until the next save, and an empty
        // stored map loads back as the defaults anyway. getKeyMaps runs only if the write
        // succeeds.
        keymap.clear();
        try (FileOutputStream fos = context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE)) {
            ObjectOutput oop = new ObjectOutputStream(fos);
            oop.writeObject(keymap);
            oop.close();

            getKeyMaps(context);
        } catch (Exception e) {
            Log.e("hys", "catch error ResetKeyMap");
            e.printStackTrace();
        }
    }

    /**
     * Overwrites keymapdatas.txt with the whole map using Java serialization; MODE_PRIVATE
     * replaces the file rather than appending to it. Errors are logged and swallowed, so callers
     * cannot tell that a save failed.
     */
    public static void saveCustKeyMap(Context context) {
        // 保存自定义按键Map
        try (FileOutputStream fos = context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE)) {
            ObjectOutput oop = new ObjectOutputStream(fos);
            oop.writeObject(keymap);
            oop.close();
        } catch (Exception e) {
            Log.e("hys", "saveCustKeyMap error");
            e.printStackTrace();
        }
    }

    /**
     * Appends value only when it is absent, and saves only in that case. key must already have a
     * list in keymap.
     */
    public static void addKey(Context context,int key, int value) {
        if (!keymap.get(key).contains(value)) {
            keymap.get(key).add(value);
            saveCustKeyMap(context);
        }
    }

    /**
     * value is declared Integer, so List.remove(Object) removes by value; an int argument would
     * select remove by index instead. The map is saved even when nothing was removed.
     */
    public static void removeKey(Context context,int key, Integer value) {
        if (keymap.get(key).contains(value)) {
            keymap.get(key).remove(value);
        }

        saveCustKeyMap(context);
    }

    /**
     * key must have an entry in keymap; the result is the number of codes associated with that
     * button.
     */
    public static int getCustKeyMapSize(int key) {
        return keymap.get(key).size();
    }

    /**
     * The open picker overlay, or null when no picker is showing.
     */
    private RelativeLayout skillPickerPanel = null;

    /**
     * A toggle picker for one button. It reloads the labels and the per-button limit, replaces any
     * open picker with a full-size dimmed overlay, and lists selectable codes as two-column tiles,
     * highlighting those already associated with keyCode. Each tap adds or removes a code and
     * saves immediately; OK only closes the overlay and rebuilds.
     */
    @TargetApi(16)
    public void showSelectView2(final Context context, final ViewGroup sv, final Integer keyCode) {
        // Reloaded on each open, so labels set through setKeyTag and a limit stored by
        // saveMaxSkillNum, possibly from another process, apply to this picker.
        loadMapKeyTag(context);
        loadMaxSkillNum(context);
        // Removes the old picker from this view while the new one is added to sv; the two match
        // because every caller passes this panel as sv.
        if (skillPickerPanel != null) {
            removeView(skillPickerPanel);
            skillPickerPanel = null;
        }

        GradientDrawable shapeMaster = new GradientDrawable();
        shapeMaster.setShape(GradientDrawable.RECTANGLE);
        shapeMaster.setColor(Color.parseColor("#000000"));
        // Black at alpha 200 of 255 dims the panel behind the picker.
        shapeMaster.setAlpha(200);
        //布局父容器
        skillPickerPanel = new RelativeLayout(context);
        skillPickerPanel.setBackground(shapeMaster);
        // 拦截触摸，避免穿透到下层按键
        skillPickerPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams masterlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        masterlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        masterlp.addRule(RelativeLayout.RIGHT_OF);
        sv.addView(skillPickerPanel, masterlp);

        // 主体背景容器
        RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(dip2px(context, 400), dip2px(context, 200));

        // A 400x200dp white card centred in the overlay; the 156dp scroll area on top and the 44dp
        // bottom bar together fill its height.
        GradientDrawable shapeMasterBK2 = new GradientDrawable();
        shapeMasterBK2.setShape(GradientDrawable.RECTANGLE);shapeMasterBK2.setColor(Color.parseColor("#ffffff"));
        shapeMasterBK2.setCornerRadius(dip2px(context, 5));shapeMasterBK2.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
        RelativeLayout pTiwoP = new RelativeLayout(context);
        pTiwoP.setBackground(shapeMasterBK2);
        llp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        skillPickerPanel.addView(pTiwoP, llp1);

        ScrollView svTiwo = new ScrollView(context);
        svTiwo.setId(generateViewId());
        svTiwo.setVerticalScrollBarEnabled(false);
        svTiwo.setBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams svTiwolp = new RelativeLayout.LayoutParams(dip2px(context, 360), dip2px(context, 156));
        svTiwolp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        svTiwolp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        pTiwoP.addView(svTiwo, svTiwolp);

        // 技能按钮容器
        RelativeLayout saveContainer = new RelativeLayout(context);
        saveContainer.setId(generateViewId());
        saveContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams dplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dplp.addRule(RelativeLayout.CENTER_IN_PARENT);
        svTiwo.addView(saveContainer,dplp);

        // The unselected tile style; shapeC2 below is the blue selected style. Clicks swap between
        // the two, so a tile shows its current state without a rebuild.
        final GradientDrawable shapeC = new GradientDrawable();
        shapeC.setShape(GradientDrawable.RECTANGLE);
        shapeC.setColor(Color.parseColor("#FFFFFF"));
        shapeC.setCornerRadius(dip2px(context, 5));
        shapeC.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

        final GradientDrawable shapeC2 = new GradientDrawable();
        shapeC2.setShape(GradientDrawable.RECTANGLE);
        shapeC2.setColor(Color.parseColor("#4c9be5"));
        shapeC2.setCornerRadius(dip2px(context, 5));
        shapeC2.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

        int BTNPDDING = dip2px(context, 5);
        int BTNMARGIN = dip2px(context, 5);
        // dip2px of 0 is 0, so this offset adds nothing to the column margins.
        int BTNTEXT_SIZE = dip2px(context, 0);
        // curRow counts only the tiles actually shown, so skipped codes leave no gaps.
        int curRow = 0;
        for (int i = 0; i < skillCodes.size(); i++) {
            final TextView currBtn = new TextView(context);
            int skillCode = skillCodes.get(i);
            String tag = getKeyTag(skillCodes.get(i));
            // A stick button's picker offers only the two stick codes; when no label is stored,
            // getKeyTag supplies their built-in names. Every other button's picker offers the
            // non-stick codes that have a non-empty label.
            if(keyCode == 0x00020000 || keyCode == 0x00040000) {
                if(skillCode == 0x00020000 || skillCode == 0x00040000) {
                    currBtn.setText(tag);
                } else {
                    continue;
                }
            } else {
                // Unlabelled codes are hidden, so a non-stick button's picker is empty when no
                // code has a label.
                if(tag.isEmpty()) {
                    continue;
                }
                //左右摇杆过滤
                if(skillCode == 0x00020000) {
                    continue;
                } else if(skillCode == 0x00040000) {
                    continue;
                } else {
                    currBtn.setText(tag);
                }
            }

            currBtn.setTextColor(Color.BLACK);
            currBtn.setPadding(0,0,0,0);
            currBtn.setGravity(Gravity.CENTER);
            // The tag carries the code as an Integer, so the remove call in the click handler
            // removes by value.
            currBtn.setTag(skillCodes.get(i));
            // Highlights codes that are already associated. keyCode must have a list in keymap, as
            // every button code in the default map does.
            if (keymap.get(keyCode).contains(skillCodes.get(i))) {
                currBtn.setBackground(shapeC2);
            } else {
                currBtn.setBackground(shapeC);
            }
            currBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加或删除映射按键
                    Integer key = (Integer) v.getTag();
                    // Tapping a highlighted tile removes the association. Tapping any other tile
                    // adds it only while the list is below the limit; otherwise the tap changes
                    // nothing visible but still saves.
                    if (keymap.get(keyCode).contains(key)) {
                        keymap.get(keyCode).remove(key);
                        currBtn.setBackground(shapeC);
                    } else {
                        // 摇杆只能关联一个
                        int maxCount = (keyCode != 0x00020000 && keyCode != 0x00040000) ? MaxSkillNum : 1;
                        // Example: for the left stick maxCount is 1, so while one code is held,
                        // tapping the other stick code does nothing until the first one is tapped
                        // off.
                        if (keymap.get(keyCode).size() < maxCount) {
                            keymap.get(keyCode).add(key);
                            currBtn.setBackground(shapeC2);
                        }
                    }
                    // 保存自定义按键到文件
                    saveCustKeyMap(context);
                }});

            //偶数项在左列，奇数项在右列
            RelativeLayout.LayoutParams allP = new RelativeLayout.LayoutParams(dip2px(context, 168), dip2px(context, 32));
            // The column comes from curRow's parity and the row from curRow / 2, at 42dp spacing
            // plus 5dp padding. Example: the fourth tile shown has curRow 3, which is odd, so it
            // sits 188dp from the left and 3 / 2 * 42 + 5 = 47dp down.
            if(curRow % 2 == 0){
                allP.setMargins(BTNTEXT_SIZE+0, dip2px(context, curRow / 2 * 42 + BTNPDDING), 0, BTNMARGIN);
            }else{
                allP.setMargins(dip2px(context, 188)+BTNTEXT_SIZE, dip2px(context, curRow / 2 * 42 + BTNPDDING), 0, BTNMARGIN);
            }
            curRow++;
            saveContainer.addView(currBtn,allP);
        }

        GradientDrawable shapeMasterBK3 = new GradientDrawable();
        shapeMasterBK3.setShape(GradientDrawable.RECTANGLE);shapeMasterBK3.setColor(Color.parseColor("#ffffff"));
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so the bar has square top corners and 20px rounded bottom corners.
        shapeMasterBK3.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        shapeMasterBK3.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
        // 底部栏容器
        RelativeLayout.LayoutParams rlTP = new RelativeLayout.LayoutParams(dip2px(context, 400), dip2px(context, 44));
        RelativeLayout pTP = new RelativeLayout(context);
        pTP.setBackground(shapeMasterBK3);
        // Pinned to the card's bottom, below the 156dp scroll area.
        rlTP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pTiwoP.addView(pTP, rlTP);

        // 说明
        TextView tvTP = new TextView(context);
        tvTP.setTextColor(Color.parseColor("#8e8e93"));
        tvTP.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // Shows the MaxSkillNum just reloaded, although stick buttons are limited to one code.
        tvTP.setText("选择你要关联的技能, 可关联"+MaxSkillNum+"个技能");
        tvTP.setPadding(0, 0, 0, 0);
        tvTP.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams lptp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lptp.leftMargin = dip2px(context, 20);
        lptp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lptp.addRule(RelativeLayout.CENTER_VERTICAL);
        pTP.addView(tvTP, lptp);

        GradientDrawable shapeCOK = new GradientDrawable();
        shapeCOK.setShape(GradientDrawable.RECTANGLE);
        shapeCOK.setColor(Color.parseColor("#4c9be5"));
        shapeCOK.setCornerRadius(dip2px(context, 5));
        shapeCOK.setStroke(dip2px(context, 0.5f), Color.parseColor("#e5e5e5"));

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setGravity(Gravity.CENTER);
        ok.setTextSize(14);
        ok.setPadding(0, 0, 0, 0);
        ok.setBackground(shapeCOK);
        // Closing does not save again, because each tile tap already wrote the map; the rebuild
        // then redraws the diagram.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭选择窗口
                removeSelectView2(context, sv);
                // 重建自定义布局
                rebuildLayout(context);
            }
        });
        //确定按钮
        RelativeLayout.LayoutParams clp2 = new RelativeLayout.LayoutParams(dip2px(context, 80), dip2px(context, 28));
        clp2.rightMargin = dip2px(context, 20);
        clp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clp2.addRule(RelativeLayout.CENTER_VERTICAL);
        pTP.addView(ok,clp2);

    }
    /**
     * Removes the picker from sv and clears the field; a second call does nothing.
     */
    public void removeSelectView2(Context context, ViewGroup sv) {
        if (skillPickerPanel != null) {
            sv.removeView(skillPickerPanel);
            skillPickerPanel = null;
        }
    }

    /**
     * Updates one label and rewrites the whole label file.
     */
    public static void setKeyTag(Context context,int key, String tag) {
        mapKeyTag.put(key, tag);
        saveMapKeyTag(context);
    }

    /**
     * Never returns null. A missing or empty label becomes the built-in name for the two stick
     * codes and an empty string for any other code. Example: getKeyTag(0x40) with no stored label
     * returns an empty string, which makes showSelectView2 hide that code.
     */
    public static String getKeyTag(int key) {
        String tag = mapKeyTag.get(key);
        if(tag == null||tag.isEmpty()) {
            //左右摇杆默认按键提示
            if( key == 0x00020000) {
                tag = "左摇杆";
            } else if(key == 0x00040000) {
                tag = "右摇杆";
            }else {
                tag = "";
            }
        }
        return tag;
    }

    /**
     * Clears all labels and saves the empty map, so the stick codes fall back to their built-in
     * names.
     */
    public static void resetKeyTag(Context context) {
        mapKeyTag.clear();
        saveMapKeyTag(context);
    }

    private void logKeyTags() {
        for (Map.Entry<Integer, String> entry : mapKeyTag.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
        }
    }

    /**
     * Serializes the whole label map to mapkeytag.txt, replacing the file; errors are only logged.
     */
    public static void saveMapKeyTag(Context context) {
        try (FileOutputStream fos = context.openFileOutput("mapkeytag.txt", Context.MODE_PRIVATE)) {

            ObjectOutput oop = new ObjectOutputStream(fos);
            oop.writeObject(mapKeyTag);
            oop.close();
        } catch (Exception e) {
            Log.e("hys", "saveMapKeyTag error");
            e.printStackTrace();
        }
    }

    public static void loadMapKeyTag(Context context) {
        // Cleared first, so a missing or unreadable file leaves no labels. A successful read then
        // replaces the map reference instead of filling the cleared map.
        mapKeyTag.clear();
        // 每次取的时候都从内部存储文件中读取
        try (FileInputStream istream = context.openFileInput("mapkeytag.txt")) {

            ObjectInput oip = new ObjectInputStream(istream);
            mapKeyTag = (Map<Integer, String>) oip.readObject();
            oip.close();
        } catch (Exception e) {
        }
    }

    /**
     * The long-press label popup, or null; onTouch and the popup's own touch listener hide it.
     */
    private RelativeLayout labelView = null;

    /**
     * Builds a text listing the labels of all codes associated with keyCode, one per line,
     * skipping unlabelled codes, and shows it centred over a transparent full-size layer. A fixed
     * no-skills message replaces the text when keyCode has no entry or none of its codes has a
     * label.
     */
    @TargetApi(16)
    public void showKeyTagInfo(final Context context, final ViewGroup sv, final int keyCode) {
        String msgStr = "";
        int msgNum = 0;
        List<Integer> ks = getKeyMaps(keyCode);
        boolean isHaveKey = ks!=null;
        if (isHaveKey) {
            // Labels are joined with newlines, and msgNum counts only the non-empty ones. Example:
            // codes labelled "a", "" and "b" give "a", then "a" unchanged, then "a" and "b" on two
            // lines, with msgNum at 2.
            for (Integer k : ks) {
                String tags = getKeyTag(k);
                if(!tags.isEmpty()) {
                    if (msgNum != 0) {
                        tags = msgStr + "\n" + tags;
                    }
                    msgNum++;
                } else {
                    tags = msgStr;
                }
                msgStr = tags;
            }
        }
        if (!isHaveKey||msgNum<=0) {
            msgStr = "暂无技能";
        }
        GradientDrawable shapeMaster = new GradientDrawable();
        shapeMaster.setShape(GradientDrawable.RECTANGLE);shapeMaster.setColor(Color.parseColor("#ffffff"));
        shapeMaster.setAlpha(0);
        //布局父容器
        if (labelView != null) {
            // Only one popup exists at a time: any earlier layer is removed before a new one is
            // added.
            sv.removeView(labelView);
            labelView = null;
        }
        if(labelView==null) {
            labelView = new RelativeLayout(context);
        }
        labelView.setBackground(shapeMaster);
        // Any touch on the transparent layer hides it, and returning false leaves the touch
        // unconsumed.
        labelView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (labelView != null) {
                    labelView.setVisibility(INVISIBLE);
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams masterlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Added last, so it is drawn over the rest of the panel.
        sv.addView(labelView, masterlp);

        GradientDrawable shapeMasterBK2 = new GradientDrawable();
        shapeMasterBK2.setShape(GradientDrawable.RECTANGLE);shapeMasterBK2.setColor(Color.parseColor("#2e2e2e"));
        shapeMasterBK2.setCornerRadius(20);
        TextView tvTiwoP = new TextView(context);
        tvTiwoP.setGravity(Gravity.CENTER);
        tvTiwoP.setMinHeight(dip2px(context, 56));
        tvTiwoP.setMinWidth(dip2px(context, 112));
        tvTiwoP.setText(msgStr);
        tvTiwoP.setTextColor(Color.WHITE);
        tvTiwoP.setPadding(10, 10, 10, 10);
        tvTiwoP.setBackground(shapeMasterBK2);
        tvTiwoP.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelView.addView(tvTiwoP,llp1);
    }

    /**
     * Sets the in-memory limit and stores it in the "sdk" preferences with MODE_MULTI_PROCESS, the
     * same file and key that loadMaxSkillNum reads.
     */
    public static void saveMaxSkillNum(Context context, int max) {
        MaxSkillNum = max;
        SharedPreferences.Editor tmpPreference = context.getSharedPreferences("sdk", Context.MODE_MULTI_PROCESS)
                .edit();
        tmpPreference.putInt("MaxSkillNum", MaxSkillNum);
        tmpPreference.commit();
    }

    /**
     * Overwrites MaxSkillNum from preferences, falling back to 100 when nothing is stored, and
     * returns the value.
     */
    public static int loadMaxSkillNum(Context context) {
        MaxSkillNum = context.getSharedPreferences("sdk", Context.MODE_MULTI_PROCESS).getInt("MaxSkillNum",
                100);
        return MaxSkillNum;
    }
    /**
     * Shared by every diagram button. On ACTION_UP it hides the popup shown by a long press, and
     * returning false lets the click and long-click listeners run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // 松开按键时隐藏技能提示
                if(labelView != null) {
                    labelView.setVisibility(GONE);
                }
                break;
        }
        return false;
    }
}
