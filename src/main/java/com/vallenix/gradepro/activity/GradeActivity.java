/*
 * Runs a counter-side satisfaction terminal. A broadcast carrying a message id makes
 * MsgReadReceiver load a JSON command from MessageCache. The command switches the screen between
 * an info panel, a mirrored screen image and a five-level grading panel, and is answered through
 * MessageCache.fireRespMsg. A grade command keeps its id in socketUuid and holds back the answer
 * until btn_submit sends a GRADE_END message built from gradeData plus the chosen reason code. If
 * nobody submits, CountTimeThread counts down stopSecond seconds and AutoGradeHandler submits a
 * "0" grade. The title, the countdown length and the staff details are saved to files under
 * /temp_data and restored by readCache at start-up.
 */
package com.vallenix.gradepro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.gradepro.R;
import com.vallenix.gradepro.activity.view.GridViewItem;
import com.vallenix.gradepro.activity.view.MySurfaceVivew;
import com.vallenix.gradepro.activity.view.VerificationSeekBar;
import com.vallenix.gradepro.broadcast.NetWorkBroadcastReceiver;
import com.vallenix.gradepro.broadcast.UsbBroadcastReceiver;
import com.vallenix.gradepro.service.MessageCache;
import com.vallenix.gradepro.socket.beans.Msg;
import com.vallenix.gradepro.socket.beans.Person;
import com.vallenix.gradepro.socket.beans.SocketMsg;
import com.vallenix.gradepro.socket.beans.Ticket;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.UpgradeUtil;
import com.vallenix.gradepro.utils.Utils;
import com.alibaba.fastjson.JSONObject;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class GradeActivity extends AppCompatActivity implements View.OnClickListener, UsbBroadcastReceiver.ActionListener, NetWorkBroadcastReceiver.ActionListener {
    private static Logger log = Logger.getLogger(GradeActivity.class);
    private static final String TAG = "GradeActivity.class";

    /**
     * Request code passed to requestPermissions by verifyStoragePermissions; no result callback
     * for it appears in this class.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private TextView label_verygood;
    private TextView label_good;
    private TextView label_basically_good;
    private TextView label_bad;
    private TextView label_very_bad;
    private RelativeLayout ll_main;
    private LinearLayout ll_screen;
    private LinearLayout ll_info;
    private LinearLayout ll_grade;
    private MySurfaceVivew img_screen;
    private MySurfaceVivew img_info;
    private TextView top_biz_info;
    private TextView bottom_biz_info;
    private LinearLayout ll_grade_contact;
    private EditText contactNameText;
    private EditText contactPhoneText;
    private LinearLayout ll_grade_seekbar;
    private VerificationSeekBar seekbar;
    private LinearLayout ll_grade_submit;
    private Button btn_submit;
    private RelativeLayout rl_gradely;
    private GridView gv_grade_bad;
    private GridView gv_grade_verybad;
    private TextView label_title;
    private SimpleDraweeView mAvatar;
    private ImageView icon_usb;
    private ImageView icon_network;
    private TextView mName;
    private TextView mId;
    private TextView mPart;
    private Button btn_grade_test;
    private SoundPool myPool;
    /**
     * Holds the message id of the pending grade command. Being a ThreadLocal, the value is seen
     * only by the thread that set it. onReceive, onClick and the handlers all run on the main
     * thread, so the submit path can read back the id stored in onReceive.
     */
    private ThreadLocal<Integer> socketUuid = new ThreadLocal<>();
    /**
     * Grade code: "11", "12" or "13" for the three satisfied levels, "2" for bad, "3" for very
     * bad, and "0" when the countdown runs out.
     */
    private String gradeData = "0";
    /**
     * Reason code picked from a grid, appended to gradeData on submit, e.g. "2" + "207" gives
     * "2207". It is empty for the satisfied levels and for the timeout grade.
     */
    private String gradeDataLy = "";
    /**
     * Set to the seekbar's max only when a swipe ends at the far right; checkParams compares it
     * with 100, and the submit thread sets it back to 0.
     */
    private Integer barProgress = 0;
    private TextView label_second;
    /**
     * Countdown length in seconds. It stays 15 unless readCache or an INIT command with a positive
     * value replaces it.
     */
    private Integer stopSecond = 15;
    private SocketMsg socketMsg;
    private CountTimeThread countTimeThread;
    /**
     * Intent that gets the "msgAction" extra on submit; in this class it is never broadcast.
     */
    private Intent toIntent = new Intent("com.vallenix.gradepro.RECEIVERTO");
    /**
     * Sound ids returned by SoundPool.load in onCreate and played on grade start, submit and
     * welcome.
     */
    private int soundRate = 0;
    private int soundThanks = 0;
    private int soundWelcome = 0;
    /**
     * Fallback shown in the version label if the package lookup in onCreate throws.
     */
    private String versionName = "2.5.1";
    private TextView version;
    /**
     * -1 means no radio button starts checked when the reason grids get their first adapters.
     */
    private int gridViewSelectPosition = -1;
    private List<GridViewItem> gvBadList;
    private List<GridViewItem> gvVeryBadList;
    private NetWorkBroadcastReceiver netBroadcast;
    private UsbBroadcastReceiver usbBroadcast;
    private MsgReadReceiver msgReadReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display metrics are read only for the trace log below; layout sizes come from
        // Utils.getWindowWidth/Height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;
        float smallestWidth = dm.widthPixels / density;

        log.trace("display is " + dm.widthPixels + "*" + dm.heightPixels +
                ". density is " + density + ". Dpi is " + dm.densityDpi +
                ". smallwidth is " + smallestWidth);

        int width = Utils.getWindowWidth();
        int hight = Utils.getWindowHeight();
        log.trace("WindowWidth is " + width + ", WindowHeight is " + hight + ".");

        //保持屏幕不休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_grade);

        // Up to 10 simultaneous streams on the music stream. load returns ids at once, but a sound
        // can only be played after it has finished loading.
        myPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundWelcome = myPool.load(this, R.raw.welcome, 1);
        soundRate = myPool.load(this, R.raw.rate, 1);
        soundThanks = myPool.load(this, R.raw.thanks, 1);
        // Replaces the default versionName with the installed package's version; on lookup failure
        // the default stays and only a debug log is written.
        PackageManager pm = this.getPackageManager();//context为当前Activity上下文
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            log.debug(Utils.getStackTrace(ex));
        }

        // initView must run before readCache, because readCache writes into label_title and the
        // staff views that initView looks up.
        initView();

        readCache();

        // Each receiver is registered at most once per instance thanks to the null check, and
        // onDestroy unregisters all three.
        if (netBroadcast == null) {
            netBroadcast = new NetWorkBroadcastReceiver();
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            netBroadcast.setListener(this);
            registerReceiver(netBroadcast, netFilter);
        }

        if (usbBroadcast == null) {
            log.trace("动态注册USB连接广播接收器");
            usbBroadcast = new UsbBroadcastReceiver();
            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            usbFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
            usbFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
            usbFilter.addAction("android.hardware.usb.action.USB_STATE");
            usbBroadcast.setListener(this);
            registerReceiver(usbBroadcast, usbFilter);
        }

        // RECEIVERFROM is the action that carries the "uuid" extra of a cached command.
        // CONNECTIVITY_CHANGE intents also arrive here, but they carry no uuid, so onReceive
        // returns at its first check.
        if (msgReadReceiver == null)
        {
            log.debug("动态注册广播接收器===> com.vallenix.gradepro.RECEIVERFROM");
            msgReadReceiver = new MsgReadReceiver();
            IntentFilter msgReadFilter = new IntentFilter();
            msgReadFilter.addAction("com.vallenix.gradepro.RECEIVERFROM");
            msgReadFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(msgReadReceiver, msgReadFilter);
        }

        log.debug("动态注册SocketServer广播接收器===> ");
        // Explicit broadcast to ServiceBroadcastReceiver by component name, so it is delivered
        // even where implicit broadcasts are restricted.
        Intent notifyServiceReceiver = new Intent();
        notifyServiceReceiver.setAction("NotifyServiceStart");
        notifyServiceReceiver.setComponent(new ComponentName("com.vallenix.gradepro", "com.vallenix.gradepro.broadcast.ServiceBroadcastReceiver"));
        sendBroadcast(notifyServiceReceiver);     //通知服务启动

        // permitAll turns off StrictMode detection for this thread, so disk or network calls made
        // on the main thread are not flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Check for some permissions at runtime
        verifyStoragePermissions(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering assumes onCreate registered all three receivers; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        super.onDestroy();
        unregisterReceiver(msgReadReceiver);
        unregisterReceiver(netBroadcast);
        unregisterReceiver(usbBroadcast);
        // Interrupting ends CountTimeThread, either through its loop condition or through the
        // InterruptedException raised in sleep.
        if (countTimeThread != null) {
            countTimeThread.interrupt();
        }
    }

    /**
     * Starts a ConsumerThread; no call to this method appears in this class.
     */
    void startConsumer(Context context) {
        new ConsumerThread(context).start();
    }

    /**
     * Loops forever, taking JPEG/PNG byte frames from MessageCache.screenQue and drawing each one
     * full-window on img_screen. It shows the screen view and disables grading for every frame.
     */
    class ConsumerThread extends Thread {
        Context context;

        ConsumerThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            WeakReference<byte[]> temp = null;
            while (true) {
                //Get message from queue
                try {
                    // Polls for at most 100 ms so the loop wakes up regularly instead of blocking
                    // on an empty queue.
                    temp = MessageCache.screenQue.poll(100, TimeUnit.MILLISECONDS);
                    if (temp == null) continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "run by: " + this.getName());
                try {
                    setViewVisible(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);

                    setRLClickable(false);

                    // temp is a WeakReference, so temp.get() may be null if the bytes were
                    // collected. Any exception here, including decode failure, is only logged and
                    // the loop goes on.
                    Bitmap tmpBmp = BitmapFactory.decodeByteArray(temp.get(), 0, temp.get().length);
                    img_screen.setBitmap(Utils.resizeBmp(tmpBmp, Utils.getWindowWidth(), Utils.getWindowHeight()), 0, 0);

                    setRLClickable(false);

                    // Writes a random number into the version label on every frame decoded.
                    version.setText("++++ ++++" + new Random().nextInt());

                } catch (Exception ex) {
                    log.error(ex.getMessage());
                }

            }
        }
    }


    /**
     * Looks up every view, fills the two reason grids and wires all click, item and seekbar
     * listeners. Both onCreate and readCache depend on the fields it assigns.
     */
    protected void initView() {
        version = (TextView) this.findViewById(R.id.label_version);
        version.setText("V" + versionName);
        label_title = (TextView) this.findViewById(R.id.label_title);
        mAvatar = (SimpleDraweeView) this.findViewById(R.id.img_avatar);
        mName = (TextView) this.findViewById(R.id.label_name);
        mId = (TextView) this.findViewById(R.id.label_id);
        mPart = (TextView) this.findViewById(R.id.label_part);
        ll_main = (RelativeLayout) this.findViewById(R.id.ll_main);
        ll_screen = (LinearLayout) this.findViewById(R.id.ll_screen);
        ll_info = (LinearLayout) this.findViewById(R.id.ll_info);
        ll_grade = (LinearLayout) this.findViewById(R.id.ll_grade);

        img_screen = (MySurfaceVivew) this.findViewById(R.id.img_screen);
        img_info = (MySurfaceVivew) this.findViewById(R.id.img_info);

        top_biz_info = (TextView) this.findViewById(R.id.top_biz_info);
        bottom_biz_info = (TextView) this.findViewById(R.id.bottom_biz_info);

        label_verygood = (TextView) this.findViewById(R.id.label_verygood);
        label_good = (TextView) this.findViewById(R.id.label_good);
        label_basically_good = (TextView) this.findViewById(R.id.label_basically_good);
        label_bad = (TextView) this.findViewById(R.id.label_bad);
        label_very_bad = (TextView) this.findViewById(R.id.label_very_bad);
        label_second = (TextView) this.findViewById(R.id.label_second);


        gvBadList = new ArrayList<GridViewItem>();
        // Display texts and their reason codes are parallel arrays. Index i of badContent pairs
        // with badContentLy[i], e.g. the first reason maps to "207". The loop bound 8 must match
        // both array lengths.
        String[] badContent = {"没有提供材料样本", "没有提供材料清单", "未在承诺时间内办结", "同样内容的证明材料被要求多次提交", "承诺网办但无法办理", "在线预约办理后到实体大厅重复取号排队", "窗口人员业务不熟练", "服务态度生硬"};
        String[] badContentLy = {"207", "208", "209", "210", "211", "212", "213", "214"};
        for (int i = 0; i < 8; i++) {
            GridViewItem ginfo = new GridViewItem();
            ginfo.setValue(badContentLy[i]);
            ginfo.setRbText(badContent[i]);
            gvBadList.add(ginfo);
        }
        gv_grade_bad = (GridView) this.findViewById(R.id.gv_grade_bad);
        // The selected position lives in the adapter, so a new selection is shown by installing a
        // new adapter, as the item listeners below do.
        gv_grade_bad.setAdapter(new GvRadioButtonAdapter(this, gvBadList, gridViewSelectPosition));


        gvVeryBadList = new ArrayList<GridViewItem>();
        String[] veryBadContent = {"在办事指南之外增加新的审批条件", "需提供办事指南之外的申报材料", "无理由超过法定办理时间", "办事指南提供样本有错", "承诺在线收取申报材料实际无法收取", "多头跑窗口和部门", "跑动次数与承诺的不一致", "服务态度差效率低"};
        // Very-bad reason codes run from "108" to "115", so a very-bad grade with the first reason
        // is submitted as "3108".
        String[] veryBadContentLy = {"108", "109", "110", "111", "112", "113", "114", "115"};
        for (int i = 0; i < 8; i++) {
            GridViewItem ginfo = new GridViewItem();
            ginfo.setValue(veryBadContentLy[i]);
            ginfo.setRbText(veryBadContent[i]);
            gvVeryBadList.add(ginfo);
        }
        gv_grade_verybad = (GridView) this.findViewById(R.id.gv_grade_verybad);
        gv_grade_verybad.setAdapter(new GvRadioButtonAdapter(this, gvVeryBadList, gridViewSelectPosition));

        ll_grade_contact = (LinearLayout) this.findViewById(R.id.ll_grade_contact);
        contactNameText = (EditText) this.findViewById(R.id.contactNameText);
        contactPhoneText = (EditText) this.findViewById(R.id.contactPhoneText);

        ll_grade_seekbar = (LinearLayout) this.findViewById(R.id.ll_grade_seekbar);
        seekbar = (VerificationSeekBar) this.findViewById(R.id.sb_progress);

        ll_grade_submit = (LinearLayout) this.findViewById(R.id.ll_grade_submit);
        rl_gradely = (RelativeLayout) this.findViewById(R.id.rl_gradely);
        btn_submit = (Button) this.findViewById(R.id.btn_submit);
        btn_grade_test = (Button) this.findViewById(R.id.btn_grade_test);

        //获取图标资源
        icon_usb = (ImageView) this.findViewById(R.id.icon_usb);
        icon_network = (ImageView) this.findViewById(R.id.icon_network);


        // The USB icon starts hidden; UsbConnected shows it when the receiver reports a
        // connection.
        icon_usb.setVisibility(View.GONE);

        //实现监听
        label_verygood.setOnClickListener(this);
        // All five grade labels go to this class's onClick, which tells them apart by view id.
        label_good.setOnClickListener(this);
        label_basically_good.setOnClickListener(this);
        label_bad.setOnClickListener(this);
        label_very_bad.setOnClickListener(this);
        gv_grade_bad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Marks the tapped radio by rebuilding the adapter with the tapped position. The
                // reason code is stored for submit, e.g. position 0 gives gradeDataLy "207".
                gv_grade_bad.setAdapter(new GvRadioButtonAdapter(GradeActivity.this, gvBadList, position));
                gradeDataLy = gvBadList.get(position).getValue();
                Toast.makeText(GradeActivity.this, "选择了第" + (position + 1) + "个理由：" + gvBadList.get(position).getRbText(), Toast.LENGTH_SHORT).show();
            }
        });

        gv_grade_verybad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                gv_grade_verybad.setAdapter(new GvRadioButtonAdapter(GradeActivity.this, gvVeryBadList, position));
                gradeDataLy = gvVeryBadList.get(position).getValue();
                Toast.makeText(GradeActivity.this, "选择了第" + (position + 1) + "个理由：" + gvVeryBadList.get(position).getRbText(), Toast.LENGTH_SHORT).show();
            }
        });


        // Tapping the title opens the operation-code dialog, the only in-app way shown here to
        // exit the process.
        label_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog(GradeActivity.this);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only a swipe released at the very end counts. Anything short of max snaps back to 0
            // and leaves barProgress unchanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() != seekBar.getMax()) {
                    seekBar.setProgress(0);
                } else {
                    barProgress = seekBar.getMax();
                    Toast.makeText(GradeActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_submit.setOnClickListener(this);
        btn_grade_test.setOnClickListener(this);
    }

    //显示缓存数据
    protected void readCache() {
        // Restores the title and countdown length written by an INIT command. Utils.readFile's
        // return for a missing file is handled only by the null and empty checks here.
        String localSysSettingText = Utils.readFile(this, "/temp_data/initMsg.txt");
        if (localSysSettingText != null && localSysSettingText != "") {
            SocketMsg initMsg = JSONObject.parseObject(localSysSettingText, SocketMsg.class);
            if (initMsg != null) {
                // A stopsecond from the cache replaces the default 15 without the positive check
                // that INIT applies before saving.
                stopSecond = initMsg.getStopsecond();
                if (initMsg.getTitle() != null && !initMsg.getTitle().equals("")) {
                    label_title.setText(initMsg.getTitle());
                }
            }
        } else {
            log.debug("本地缓存 系统设置信息为空");
        }
        // Restores the staff name, id, department and avatar that RefrashPerson saved to
        // personMsg.txt.
        String localPersonSettingText = Utils.readFile(this, "/temp_data/personMsg.txt");
        if (localPersonSettingText != null && localPersonSettingText != "") {
            Person person = JSONObject.parseObject(localPersonSettingText, Person.class);
            if (person != null) {
                mName.setText(person.getName());
                // Appending "" turns the id into text so setText takes the CharSequence overload,
                // not the resource-id overload.
                mId.setText(person.getId() + "");
                mAvatar.setImageURI(person.getAvatar());
                mPart.setText(person.getPart());
            }
        } else {
            log.debug("本地缓存 员工信息为空");
        }
    }

    /**
     * Shows the given message in a single-button dialog; used when UPDATE_ACTION's upgrade call
     * throws.
     */
    public void showUpdateMsgDialog(Context context, String exMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("更新提示");
        alertDialog.setMessage(exMsg);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for an operation code in a text field. Only an exact match with the fixed code in the
     * positive button calls System.exit(0); any other input just closes the dialog.
     */
    public void showCloseDialog(Context context) {
        AlertDialog.Builder alertDialogCancel = new AlertDialog.Builder(context);
        alertDialogCancel.setTitle("输入操作码进行操作");
        final EditText et = new EditText(context);
        et.setHint("在此输入操作码");
        alertDialogCancel.setView(et);
        alertDialogCancel.setPositiveButton("执行", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String operate = et.getText().toString();
                if (operate.equals("253259")) {
                    System.exit(0);
                }
            }
        });
        AlertDialog ad = alertDialogCancel.create();
        // Sets the EditText again on the created dialog with zero padding. The show listener then
        // asks for the soft keyboard on that field.
        ad.setView(et, 0, 0, 0, 0);
        ad.setOnShowListener(new DialogInterface.OnShowListener() {     //弹出软键盘
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager inputMethodManager = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
                inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ad.show();
    }

    /**
     * Handler for the no-action timeout. The no-argument super() binds it to the Looper of the
     * constructing thread, the main thread for the field below, so the auto-submit runs where
     * onClick may touch views.
     */
    private class AutoGradeHandler<T> extends Handler {
        private final int MSG_NOACTION = 1;
        private WeakReference<T> weakRef;

        public AutoGradeHandler(T obj) {
            super();
            weakRef = new WeakReference<T>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference to the activity is only checked for null before the auto-submit
            // runs.
            if (weakRef.get() != null) {
                // Resetting the grade to "0" with no reason lets checkParams pass, so the submit
                // always goes through and answers the pending command with grade "0".
                if (msg.what == MSG_NOACTION) {
                    gradeData = "0";
                    gradeDataLy = "";
                    //提交评价
                    onClick(btn_submit);
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Called from CountTimeThread. sendToTarget queues the message on this handler's thread,
         * so the submit does not run on the timer thread.
         */
        public void sendNoActionMessage() {
            Message msg = obtainMessage(MSG_NOACTION);
            msg.sendToTarget();
        }
    }

    private AutoGradeHandler mHandler = new AutoGradeHandler<GradeActivity>(this);

    /**
     * Returns to the info panel after a submit: the grading panel, the screen mirror and the info
     * image are hidden and the main and info layouts shown. The Looper is taken when the activity
     * is built, on the main thread.
     */
    private final Handler showHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ll_main.setVisibility(View.VISIBLE);
            ll_grade.setVisibility(View.GONE);

            ll_info.setVisibility(View.VISIBLE);
            img_info.setVisibility(View.GONE);
            ll_screen.setVisibility(View.GONE);
        }
    };

    /**
     * Countdown timer behind the grading panel. Once a second, while not stopped, it posts the
     * remaining seconds to secondHandler; once maxVisibleTime has passed since startVisibleTime,
     * it triggers the auto-submit. stop(true) pauses it, and reset() or stop(false) resumes it.
     */
    private class CountTimeThread extends Thread implements Runnable {
        private volatile boolean stop = false;
        private long startVisibleTime;
        private final long maxVisibleTime;
        private int second = 0;
        private TextView label_second;

        public CountTimeThread(int second, TextView label_second) {
            // Converts seconds to milliseconds, e.g. 15 becomes 15000. This value is fixed for the
            // thread's lifetime, so a later change to stopSecond does not reach a thread that
            // already exists.
            this.maxVisibleTime = second * 1000;
            this.second = second;
            this.label_second = label_second;
            // Daemon, so this thread alone does not keep the process alive.
            setDaemon(true);
        }

        /**
         * Restarts the countdown from now with the full length. The cast applies before the
         * division, e.g. (int) 15000 / 1000 gives 15.
         */
        private synchronized void reset() {
            startVisibleTime = System.currentTimeMillis();
            second = (int) maxVisibleTime / 1000;
            log.debug("计时重置reset() second=" + second + " startVisibleTime=" + startVisibleTime + " maxVisibleTime=" + maxVisibleTime);
            this.stop = false;
        }

        private synchronized void stop(boolean stop) {
            this.stop = stop;
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            // While stopped, the body is skipped and the loop exits only on interrupt; the sleep
            // below runs only in the active state.
            while (!isInterrupted()) {
                if (!this.stop) {
                    try {
                        // Timed out: requests the auto-submit and restarts the window from now.
                        // The submit path itself calls stop(true), which pauses further checks.
                        if ((startVisibleTime + maxVisibleTime) < System.currentTimeMillis()) {
                            mHandler.sendNoActionMessage();
                            startVisibleTime = System.currentTimeMillis();
                            log.debug("startVisibleTime + maxVisibleTime = " + (startVisibleTime + maxVisibleTime));
                        } else {
                            Message m = new Message();
                            // Posts the current value and then decrements, so a 15-second run
                            // shows 15, 14, … on successive ticks.
                            m.arg1 = second--;
                            secondHandler.sendMessage(m);
                        }

                        //暂停1秒钟
                        try {
                            // An interrupt during the sleep ends the thread, which is how
                            // onDestroy stops it.
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            return;
                        } catch (Exception ex) {
                            log.debug(Utils.getStackTrace(ex));
                        }
                    } catch (Exception ex) {
                        log.debug(Utils.getStackTrace(ex));
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread with the default Looper, so CountTimeThread's ticks update
     * label_second on the UI thread.
     */
    private Handler secondHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log.debug("倒计时更新===>" + msg.arg1 + " s");
            label_second.setText(msg.arg1 + "s");
        }
    };

    /**
     * Builds the GRADE_END answer with a new Msg and Ticket holding the combined grade code and
     * the contact fields, e.g. ("2207", name, phone). The result is logged as JSON before it is
     * returned.
     */
    private SocketMsg setGradeData(String gradeData, String contactName, String contactPhone) {
        SocketMsg socketMsg = new SocketMsg();
        socketMsg.setCmdId(Constants.GRADE_END);
        socketMsg.setMsg(new Msg());
        socketMsg.getMsg().setTicketinfo(new Ticket());
        if (socketMsg.getMsg() != null && socketMsg.getMsg().getTicketinfo() != null) {
            socketMsg.getMsg().getTicketinfo().setGrade(gradeData);
            socketMsg.getMsg().getTicketinfo().setContactName(contactName);
            socketMsg.getMsg().getTicketinfo().setContactPhone(contactPhone);
        }
        if (socketMsg.getMsg() != null && socketMsg.getMsg().getScreen() != null) {
            socketMsg.getMsg().setScreen("");
        }
        log.debug("setGradeData() 发送评价内容===>" + JSONObject.toJSONString(socketMsg));
        return socketMsg;
    }


    /**
     * Enables or disables taps on the five grade labels. Disabling also pauses the countdown, so
     * each view that leaves the grading panel stops the timer.
     */
    private void setRLClickable(boolean clickable) {
        label_verygood.setClickable(clickable);
        label_good.setClickable(clickable);
        label_basically_good.setClickable(clickable);
        label_bad.setClickable(clickable);
        label_very_bad.setClickable(clickable);
        if (!clickable) {
            if (countTimeThread != null) {
                countTimeThread.stop(true);
            }
        }
    }

    /**
     * Builds the timer with the current stopSecond and starts it. Callers use this only while
     * countTimeThread is null and reset the existing thread otherwise.
     */
    private void startCountTimeThread() {
        countTimeThread = new CountTimeThread(stopSecond, label_second);
        countTimeThread.start();
    }

    /**
     * Re-enables all five labels; each grade case then disables its own label to mark the current
     * choice.
     */
    public void clearRLEnabled() {
        label_verygood.setEnabled(true);
        label_good.setEnabled(true);
        label_basically_good.setEnabled(true);
        label_bad.setEnabled(true);
        label_very_bad.setEnabled(true);
    }

    /**
     * Bad ("2") and very bad ("3") grades need a reason code and a completed swipe. Other grades,
     * including the timeout "0", always pass.
     */
    public boolean checkParams() {
        if (gradeData.equals("2") && TextUtils.isEmpty(gradeDataLy)) {
            Toast.makeText(this, "请选择理由", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (gradeData.equals("3") && TextUtils.isEmpty(gradeDataLy)) {
            Toast.makeText(this, "请选择理由", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Compares with the literal 100, which relies on the seekbar's max being 100, since
        // barProgress is set to getMax().
        if (("2".equals(gradeData) || "3".equals(gradeData)) && barProgress != 100) {
            Toast.makeText(this, "请通过滑动验证", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Local test entry: shows the grading panel without a server command, preselects
                // the top grade and starts or resets the countdown as GRADE_ACTION does. No id is
                // stored in socketUuid on this path.
                case R.id.btn_grade_test://测试评分界面

                    ll_main.setVisibility(View.VISIBLE);
                    ll_grade.setVisibility(View.VISIBLE);
                    ll_screen.setVisibility(View.GONE);
                    img_screen.setVisibility(View.GONE);
                    ll_info.setVisibility(View.GONE);
                    img_info.setVisibility(View.GONE);

                    rl_gradely.setVisibility(View.GONE);

                    // Calls onClick on the label to apply the default selection and its panel
                    // layout before the sound plays.
                    onClick(label_verygood);

                    // A new empty SocketMsg, so the title and contact fields are filled only if
                    // its default getters return values.
                    socketMsg = new SocketMsg();
                    String sysTitle = socketMsg.getTitle();
                    if (sysTitle != null && !sysTitle.equals("")) {
                        label_title.setText(socketMsg.getTitle());
                    }
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getTicketinfo() != null) {
                        contactNameText.setText(socketMsg.getMsg().getTicketinfo().getContactName());
                        contactPhoneText.setText(socketMsg.getMsg().getTicketinfo().getContactPhone());
                    }

                    myPool.play(soundRate, 1, 1, 0, 0, 1);
                    setRLClickable(true);
                    if (countTimeThread == null) {
                        startCountTimeThread();
                        countTimeThread.stop(false);
                    } else {
                        countTimeThread.reset();
                    }
                    break;
                // The three satisfied levels hide the reason grids and contact fields. The seekbar
                // row is INVISIBLE rather than GONE, so it keeps its space, and any earlier reason
                // is cleared.
                case R.id.label_verygood://非常满意
                    clearRLEnabled();
                    label_verygood.setEnabled(false);
                    gv_grade_bad.setVisibility(View.GONE);
                    gv_grade_verybad.setVisibility(View.GONE);
                    ll_grade_contact.setVisibility(View.GONE);
                    ll_grade_seekbar.setVisibility(View.INVISIBLE);
                    ll_grade_submit.setVisibility(View.VISIBLE);
                    rl_gradely.setVisibility(View.GONE);
                    gradeData = "11";
                    gradeDataLy = "";
                    break;
                case R.id.label_good://满意
                    clearRLEnabled();
                    label_good.setEnabled(false);
                    gv_grade_bad.setVisibility(View.GONE);
                    gv_grade_verybad.setVisibility(View.GONE);
                    ll_grade_contact.setVisibility(View.GONE);
                    ll_grade_seekbar.setVisibility(View.INVISIBLE);
                    ll_grade_submit.setVisibility(View.VISIBLE);
                    rl_gradely.setVisibility(View.GONE);
                    gradeData = "12";
                    gradeDataLy = "";
                    break;
                case R.id.label_basically_good://基本满意
                    clearRLEnabled();
                    label_basically_good.setEnabled(false);
                    gv_grade_bad.setVisibility(View.GONE);
                    gv_grade_verybad.setVisibility(View.GONE);
                    ll_grade_contact.setVisibility(View.GONE);
                    ll_grade_seekbar.setVisibility(View.INVISIBLE);
                    ll_grade_submit.setVisibility(View.VISIBLE);
                    rl_gradely.setVisibility(View.GONE);
                    gradeData = "13";
                    gradeDataLy = "";
                    break;
                // Bad grade shows the bad-reason grid, contact fields and swipe bar. gradeDataLy
                // is cleared, so a reason picked under another grade does not carry over.
                case R.id.label_bad://不满意
                    clearRLEnabled();
                    label_bad.setEnabled(false);
                    gv_grade_bad.setVisibility(View.VISIBLE);
                    gv_grade_verybad.setVisibility(View.GONE);
                    ll_grade_contact.setVisibility(View.VISIBLE);
                    ll_grade_seekbar.setVisibility(View.VISIBLE);
                    ll_grade_submit.setVisibility(View.VISIBLE);
                    rl_gradely.setVisibility(View.VISIBLE);
                    gradeData = "2";
                    gradeDataLy = "";
                    break;
                // Very bad shows the very-bad grid instead; its reasons carry "1xx" codes, so the
                // submitted value looks like "3108".
                case R.id.label_very_bad://非常不满意
                    clearRLEnabled();
                    label_very_bad.setEnabled(false);
                    gv_grade_bad.setVisibility(View.GONE);
                    gv_grade_verybad.setVisibility(View.VISIBLE);
                    ll_grade_contact.setVisibility(View.VISIBLE);
                    ll_grade_seekbar.setVisibility(View.VISIBLE);
                    ll_grade_submit.setVisibility(View.VISIBLE);
                    rl_gradely.setVisibility(View.VISIBLE);
                    gradeData = "3";
                    gradeDataLy = "";
                    break;
                // Submit is reached from the button and from AutoGradeHandler's timeout path.
                case R.id.btn_submit://提交评价结果

                    //重复点击
                    if (Utils.isFastDoubleClick()) {
                        // Utils.isFastDoubleClick decides what counts as a repeat tap; a repeat
                        // shows a toast and sends nothing.
                        Toast.makeText(this, "请勿重复提交", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Validation failure leaves the panel open and the countdown running. Success
                    // answers the pending grade command.
                    if (checkParams()) {
                        // Disabling the labels also pauses the countdown through setRLClickable.
                        setRLClickable(false);
                        toIntent.putExtra("msgAction", 2);

                        //发送评价信息
                        MessageCache.fireRespMsg(socketUuid.get(), JSONObject.toJSONString(setGradeData(gradeData + gradeDataLy, contactNameText.getText().toString(), contactPhoneText.getText().toString())));

                        // Pauses the timer explicitly; the thread keeps running, so the next grade
                        // command can reset it instead of creating a new one.
                        if (countTimeThread != null) {
                            countTimeThread.stop(true);
                        }
                        myPool.play(soundThanks, 1, 1, 0, 0, 1);
                        // Waits a second, presumably while the thanks sound plays, then clears the
                        // swipe state and posts to showHandler, which switches views on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    seekbar.setProgress(0);
                                    barProgress = 0;
                                    showHandler.sendEmptyMessage(0);
                                } catch (InterruptedException ex) {
                                    Log.e(TAG, ex.getMessage());
                                    log.debug(Utils.getStackTrace(ex));
                                }
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            log.debug(Utils.getStackTrace(ex));
        }

    }


    /**
     * Handles each command broadcast by id. Every case except GRADE_ACTION and a successfully
     * shown screen frame ends by answering with operateSussess and removing the cached message.
     * The grade answer is sent later from submit.
     */
    public class MsgReadReceiver extends BroadcastReceiver {

        //按照启动的方式不同，分发不同的命令，同时让页面显示不同的内容
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "uuid" extra defaults to 0, which is treated like "no command" and ignored
            // without any answer.
            Integer msgId = intent.getIntExtra("uuid", 0);
            boolean operateSussess = false;
            log.debug("msgId=" + msgId);
            if (msgId == null || msgId == 0) {
                return;
            }
            // The JSON body is stored in MessageCache under the id. A missing or empty body
            // returns with no answer and leaves any entry in the cache.
            String content = MessageCache.get(msgId);
            if (content == null || content == "") {
                return;
            }
            try {
                socketMsg = JSONObject.parseObject(content, SocketMsg.class);
            } catch (Exception ex) {
                log.warn("命令解析异常:" + ex.getMessage());
                return;
            }
            if (socketMsg == null) {
                return;
            }
            log.debug("执行操作 ===> CmdId=" + socketMsg.getCmdId() + "msgId :" + socketMsg.getMsgId());

            // Dispatch on the command id; each case picks a layout through setViewVisible's five
            // visibilities.
            switch (socketMsg.getCmdId()) {
                // Shows one mirrored frame. With no frame within 100 ms the break answers false. A
                // drawn frame returns without answering. An interrupt shows the info view and
                // answers true, while a decode error shows it and answers false.
                case Constants.SCREEN_ACTION://显示屏幕画面

                    setViewVisible(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    setRLClickable(false);

                    WeakReference<byte[]> temp = null;

                    try {
                        // Waits at most 100 ms for a frame queued by the producer of
                        // MessageCache.screenQue.
                        temp = MessageCache.screenQue.poll(100, TimeUnit.MILLISECONDS);
                        if (temp == null) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    if (temp != null) {
                        try {
                            setViewVisible(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                            setRLClickable(false);
                            if(temp != null && temp.get() != null)
                            {
                                Bitmap tmpBmp = BitmapFactory.decodeByteArray(temp.get(), 0, temp.get().length);
                                img_screen.setBitmap(Utils.resizeBmp(tmpBmp, Utils.getWindowWidth(), Utils.getWindowHeight()), 0, 0);

                                setRLClickable(false);
                            }
                            // 画面已显示，不回复应答
                            return;
                        } catch (Exception ex) {

                            log.error(ex.getMessage());
                        }

                    } else {
                        // 等待画面被中断时按成功应答
                        operateSussess = true;
                    }



                    // Fallback layout for the interrupted or failed frame: info panel shown,
                    // screen hidden and its bitmap cleared. The business texts change only if both
                    // parts are present.
                    setViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    img_screen.setBitmap(null);
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getTopPartText() != null && socketMsg.getMsg().getBottomPartText() != null) {
                        top_biz_info.setText(socketMsg.getMsg().getTopPartText());
                        bottom_biz_info.setText(socketMsg.getMsg().getBottomPartText());
                    }

                    setRLClickable(false);
                    break;
                // Starts a grading session: keeps the id for the deferred answer, shows the panel
                // with the top grade preselected, plays the prompt and starts or resets the
                // countdown.
                case Constants.GRADE_ACTION://评价
                    socketUuid.set(msgId);
                    setViewVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                    onClick(label_verygood);
                    rl_gradely.setVisibility(View.GONE);
                    String sysTitle = socketMsg.getTitle();
                    if (sysTitle != null && !sysTitle.equals("")) {
                        label_title.setText(socketMsg.getTitle());
                    }
                    myPool.play(soundRate, 1, 1, 0, 0, 1);
                    setRLClickable(true);
                    if (countTimeThread == null) {
                        startCountTimeThread();
                        countTimeThread.stop(false);
                    } else {
                        countTimeThread.reset();
                    }
                    // 评价结果提交时再应答
                    return;
                case Constants.GRADE_END://回复
                    operateSussess = true;
                    break;
                // Deletes the cached staff file and blanks the staff views, so readCache finds no
                // staff data on the next start.
                case Constants.EXIT://人员信息删除
                    Utils.deleteSingleFile(Constants.localFilePath + "/temp_data/personMsg.txt");
                    ClearPerson();
                    operateSussess = true;
                    break;
                // Shows the info panel and plays the welcome sound. The title is applied only when
                // non-empty, and both business texts only when both are present.
                case Constants.WELCOME_ACTION://窗口启动
                    setViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    img_screen.setBitmap(null);
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getTopPartText() != null && socketMsg.getMsg().getBottomPartText() != null) {
                        top_biz_info.setText(socketMsg.getMsg().getTopPartText());
                        bottom_biz_info.setText(socketMsg.getMsg().getBottomPartText());
                    }

                    String sTitle = socketMsg.getTitle();
                    if (sTitle != null && !sTitle.equals("")) {
                        label_title.setText(socketMsg.getTitle());
                    }
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getTopPartText() != null && socketMsg.getMsg().getBottomPartText() != null) {
                        top_biz_info.setText(socketMsg.getMsg().getTopPartText());
                        bottom_biz_info.setText(socketMsg.getMsg().getBottomPartText());
                    }

                    myPool.play(soundWelcome, 1, 1, 0, 0, 1);
                    setRLClickable(false);
                    operateSussess = true;
                    break;
                // Leaves the screen mirror: shows the info panel, clears the mirrored bitmap and
                // refreshes the business texts when both are given.
                case Constants.SCREEN_OUT://恢复信息界面
                    setViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    img_screen.setBitmap(null);
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getTopPartText() != null && socketMsg.getMsg().getBottomPartText() != null) {
                        top_biz_info.setText(socketMsg.getMsg().getTopPartText());
                        bottom_biz_info.setText(socketMsg.getMsg().getBottomPartText());
                    }

                    setRLClickable(false);
                    operateSussess = true;
                    break;
                // Shows an image from the URI in getScreen over the info panel and hides the
                // business texts. The answer is true as soon as the request starts, without
                // waiting for the image.
                case Constants.BIZ_INFO://截取上传参考影像
                    setViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);

                    // AtomicLong serves as a final holder for the start time that the anonymous
                    // subscriber can read to log the load time.
                    final AtomicLong t0 = new AtomicLong(System.currentTimeMillis());

                    setRLClickable(false);
                    if (socketMsg.getMsg() != null && socketMsg.getMsg().getScreen() != null) {
                        Log.d("4444", socketMsg.getMsg().getScreen());
                        top_biz_info.setVisibility(View.GONE);
                        bottom_biz_info.setVisibility(View.GONE);

                        Uri uri = Uri.parse(socketMsg.getMsg().getScreen());
                        // Decodes at most window size, and non-progressively, so only the final
                        // image reaches the subscriber.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(new ResizeOptions(Utils.getWindowWidth(), Utils.getWindowHeight()))
                                .build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, GradeActivity.this);
                        // CallerThreadExecutor runs the callback on whichever pipeline thread
                        // delivers the result. The bitmap is scaled to ll_info's current size and
                        // centred in img_info; a failure is ignored.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {

                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                if (bitmap != null && img_info != null) {
                                    bitmap.setHasAlpha(true);
                                    img_info.setBitmapForCenter(Utils.resizeBmp(bitmap, ll_info.getWidth(), ll_info.getHeight()));
                                    final long t1 = System.currentTimeMillis();
                                    log.error("screen escape timeMs  " + (t1 - t0.get()));
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                            }

                        }, CallerThreadExecutor.getInstance());
                    }
                    operateSussess = true;
                    break;
                // Loads staff and settings. getMsg() and getPerson() are dereferenced without null
                // checks. The staff data is refreshed only when an avatar path is present.
                case Constants.INIT://发送人员信息

                    String imgPath = socketMsg.getMsg().getPerson().getAvatar();
                    if (!(imgPath == null || imgPath.equals(""))) //1.有头像图片
                    {
                        this.RefrashPerson(socketMsg);
                    }

                    setViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);

                    String sysTitle255 = socketMsg.getTitle();
                    if (sysTitle255 != null && !sysTitle255.equals("")) {
                        label_title.setText(socketMsg.getTitle());
                    }

                    // Only a positive stopsecond replaces stopSecond and is saved with the title
                    // to initMsg.txt for readCache. An unboxed null would throw here.
                    Integer second = socketMsg.getStopsecond();

                    if (second > 0) {
                        stopSecond = second; //重新赋值评价停留倒计时
                        SocketMsg sm = new SocketMsg();
                        sm.setTitle(sysTitle255);
                        sm.setStopsecond(second);
                        // The final false argument is passed through to Utils.saveData; its effect
                        // on the existing file is defined there.
                        Utils.saveData(GradeActivity.this, "/temp_data/initMsg.txt", JSONObject.toJSONString(sm), false);

                        log.debug("接收的倒计时设定 second=" + second);
                    }
                    setRLClickable(false);
                    operateSussess = true;
                    break;
                // Gives the update URL to UpgradeUtil. A thrown exception shows its message in a
                // dialog and the command is answered false.
                case Constants.UPDATE_ACTION://更新配置
                    String urlValue = socketMsg.getMsg().getUpdateConfig().getUpdateUrl();
                    try {
                        UpgradeUtil.getInstance(versionName, GradeActivity.this).getServerVersionCode(urlValue);
                        operateSussess = true;
                    } catch (Exception ex) {
                        showUpdateMsgDialog(GradeActivity.this, ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
            // msgId is never 0 here because of the early return, so this answers and removes every
            // command that falls out of the switch.
            if (msgId != null && msgId != 0) {
                MessageCache.fireRespMsg(msgId, operateSussess);
                MessageCache.remove(msgId);
                log.error("ui 更新完成");
            }
        }

        /**
         * Blanks the staff labels and avatar; called after the staff file is deleted on EXIT.
         */
        public void ClearPerson() {
            mName.setText("");
            mId.setText("");
            mAvatar.setImageURI("");
            mPart.setText("");
        }

        /**
         * Saves the person as JSON to personMsg.txt for readCache, then shows the name, id,
         * department and avatar at once.
         */
        public void RefrashPerson(SocketMsg socketMsg) {
            if (socketMsg.getMsg() != null && socketMsg.getMsg().getPerson() != null) {
                Utils.saveData(GradeActivity.this, "/temp_data/personMsg.txt", JSONObject.toJSONString(socketMsg.getMsg().getPerson()), false);
                Person person = socketMsg.getMsg().getPerson();
                if (person != null) {
                    mName.setText(person.getName());
                    mId.setText(person.getId() + "");
                    mAvatar.setImageURI(person.getAvatar());
                    mPart.setText(person.getPart());
                }
            }
        }
    }

    /**
     * Central view switch. The screen value also drives img_screen, the info value also drives
     * both business text views, and img_info has its own value. Callers pass a full set of five
     * each time.
     */
    private void setViewVisible(int mainVisibility, int gradeVisibility, int screenVisibility, int infoVisibility, int infoImageVisibility) {
        ll_main.setVisibility(mainVisibility);
        ll_grade.setVisibility(gradeVisibility);
        ll_screen.setVisibility(screenVisibility);
        img_screen.setVisibility(screenVisibility);
        ll_info.setVisibility(infoVisibility);
        top_biz_info.setVisibility(infoVisibility);
        bottom_biz_info.setVisibility(infoVisibility);
        img_info.setVisibility(infoImageVisibility);
    }

    /**
     * Static so it needs only an Activity. It asks for both read and write storage at once, and
     * only when write is not yet granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Static initialisation fills this array when the class loads, so it is ready before
     * verifyStoragePermissions can run even though it is declared later.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The network icon tracks Wi-Fi only; a mobile-data-only connection hides it.
     */
    @Override
    public void NetWorkConnected(boolean wifiConnected, boolean dataConnected) {
        log.debug("wifi data =====>" + wifiConnected + " " + dataConnected);
        if (wifiConnected) {
            icon_network.setVisibility(View.VISIBLE);
        } else {
            icon_network.setVisibility(View.GONE);
        }
    }

    /**
     * Required by one of the receiver listener interfaces; nothing is done here.
     */
    @Override
    public void receive(Context context, Intent intent) {

    }

    /**
     * Shows or hides the USB icon as UsbBroadcastReceiver reports attach or detach.
     */
    @Override
    public void UsbConnected(boolean connected) {
        if (connected) {
            icon_usb.setVisibility(View.VISIBLE);
        } else {
            icon_usb.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the reasons as radio buttons. At most one item, the one at gridViewSelectPosition,
     * is checked; -1 leaves all unchecked. Selection changes by replacing the adapter, not by
     * changing this field.
     */
    private class GvRadioButtonAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GridViewItem> list;
        private int gridViewSelectPosition;

        public GvRadioButtonAdapter(Context context, List<GridViewItem> list, int gridViewSelectPosition) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.gridViewSelectPosition = gridViewSelectPosition;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            RadioButton rb;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            GridViewItem item;
            // Recycled views keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated cell.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridviewitem, null);
                holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = list.get(position);
            holder.rb.setText(item.getRbText());
            // Every bind sets the checked state explicitly, so a recycled cell cannot keep an old
            // check mark.
            if (position == gridViewSelectPosition) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
            return convertView;
        }
    }
}
