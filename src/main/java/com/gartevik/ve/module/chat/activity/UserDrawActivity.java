/*
 * Lets the user draw over a photo whose file path arrives in the launching intent, then returns
 * either that path or the path of a new JPEG. A TuyaView sits over a GestureImageView inside one
 * container. onCreate reads the photo's size and EXIF rotation, and a layout listener later works
 * out the rectangle the photo fills on screen and passes it to the drawing view. Buttons queue
 * undo and redo through a Handler, switch between pen and eraser, clear the canvas and slide the
 * colour bar open or shut. On confirm, the container's drawing cache is cropped to that rectangle
 * and saved, and a registered broadcast can finish the screen at any time.
 */
package com.gartevik.ve.module.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.tuya.TuyaView;
import com.gartevik.ve.module.common.photo.GestureImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class UserDrawActivity extends HttpActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // 撤销画板
    private static final int UNDO_PATH = 1;
    // 重画画板
    private static final int REDO_PATH = 2;
    private static final int USE_ERASER = 3;
    private static final int USE_PAINT = 4;
    private ImageView btnCancel;// 返回
    private TextView btnOk;// 完成
    private ImageView btnGoback;// 撤销
    private ImageView btnGoforward;// 重画
    private ImageView btnEraser;// 橡皮
    private TextView tv_clear;// 清空画布

    private GestureImageView ivPhotobg;// 背景图片
    private RelativeLayout fltuyalayout;// 装载画板和背景图片的容器，用于截取bitmap
    private TuyaView tuyaView;// 画板
    private ImageView btnScrawl;
    private String mPath;// 背景图片的路径
    private static final String TAG = "UserDrawActivity";
    /**
     * Builds the launch intent; the "camera_path" extra is what onCreate reads as mPath. This
     * static overload takes parameters, so it does not replace the inherited no-argument
     * getIntent().
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, UserDrawActivity.class);
        intent.putExtra("camera_path", url);
        return intent;
    }

    /**
     * 接收广播，进行界面管理
     */
    private BroadcastReceiver mBroadcastReceiver;

    // 画笔颜色的RadioGroup
    private RadioGroup radioGroup;
    /**
     * Full width of the colour RadioGroup, recorded once after its first layout; the slide
     * animation uses it as the open width.
     */
    private int groupWidth = 0;
    /**
     * Cleared while a slide animation runs and set again when it ends, so repeated taps on
     * btnScrawl cannot start overlapping animations.
     */
    private boolean canAnimation = true;
    /**
     * True when the colour bar is expanded; the bar starts open.
     */
    private boolean isOpen = true;

    private boolean isEraser = false;

    /**
     * Photo dimensions as displayed: width and height are swapped when EXIF rotation is 90 or 270
     * degrees; -1 until onCreate reads the file header.
     */
    private int bheight = -1;
    private int bwidth = -1;
    /**
     * Rectangle, in view pixels, that the photo covers inside ivPhotobg; it stays -1 until the
     * layout listener computes it, and sendTuyaBitmap crops with it.
     */
    private double drawableLeft = -1;
    private double drawableTop = -1;
    private double drawableHeight = -1;
    private double drawableWidth = -1;

    /**
     * Undo and redo are sent here as messages rather than called directly, so they run on a later
     * pass of the main loop that created this Handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UNDO_PATH: // 撤销画板
                    tuyaView.undo();
                    break;
                case REDO_PATH: // 重画画板
                    @SuppressWarnings("unused")
                    int result = tuyaView.redo();
                    // redo() returns an int; a value below 1 currently leads to no action.
                    if (result < 1) {
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_draw);
        // Loader configuration is checked before disPlay below uses UniversalImageLoadTool.
        UniversalImageLoadTool.checkImageLoaderConfiguration(this);
        hiddenNavigationBar(true);
        mPath = getIntent().getStringExtra("camera_path");
        if (mPath == null || mPath.length() <= 0) {
            showToast(getString(R.string.photo_path_error));
            finish();
        }
        // Views must be bound before the image is displayed into ivPhotobg and before its layout
        // listener is added.
        initView();
        initBroadCast();


        UniversalImageLoadTool.disPlay(this, "file://" + mPath,
                new RotateImageViewAware(ivPhotobg, "file://" + mPath), 0);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the header is decoded: outWidth and outHeight are filled without allocating pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, option);
        int rotation = BitMapUtil.getExifOrientation("file://" + mPath);
        // Rotation 0 or 180 keeps the stored orientation; 90 or 270 swaps it, e.g. a 4000x3000
        // file with rotation 90 gives bwidth 3000 and bheight 4000.
        if (rotation % 180 == 0) {
            bheight = option.outHeight;
            bwidth = option.outWidth;
        } else {
            bheight = option.outWidth;
            bwidth = option.outHeight;
        }


        // The listener stays registered across layout passes until a drawable is present, then
        // removes itself after one computation.
        ivPhotobg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The photo is loaded in the background; a layout pass before it is shown has
                // nothing to measure, and the one that shows it comes later.
                if (ivPhotobg.getDrawable() == null) {
                    return;
                }

                // The values read from here to the Log call are only written to the diagnostic
                // log; the rectangle itself comes from bwidth/bheight and the view's width and
                // height.
                int[] array = new int[2];
                ivPhotobg.getLocationOnScreen(array);
                int mheight = ivPhotobg.getMeasuredHeight();
                int mwidth = ivPhotobg.getMeasuredWidth();

                int iheight = ivPhotobg.getDrawable().getIntrinsicHeight();
                int iwidth = ivPhotobg.getDrawable().getIntrinsicWidth();

                int height = ivPhotobg.getHeight();
                int width = ivPhotobg.getWidth();

                int x = ivPhotobg.getLeft();
                int y = ivPhotobg.getTop();

                Rect rt = ivPhotobg.getDrawable().getBounds();
                int drawLeft = rt.left;
                int drawTop = rt.top;
                int drawRight = rt.right;
                int drawBottom = rt.bottom;

                int drawheight = rt.height();
                int drawwidth = rt.width();
                float density = getResources().getDisplayMetrics().density;
                int dh = (int) (ivPhotobg.getDrawable().getBounds().height() / density);
                int dw = (int) (ivPhotobg.getDrawable().getBounds().width() / density);

                ((BitmapDrawable) ivPhotobg.getDrawable()).getBitmap();
                // Fit-centre arithmetic: whichever ratio is wider decides which side gets padding.
                // Example: a 4000x3000 photo (1.333) in a 1080x1920 view (0.5625) takes the first
                // branch: width 1080, height floor(0.5625/1.333*1920)=810, top
                // ceil((1920-810)/2)=555.
                double bitmapRatio = (double) bwidth / bheight;
                double imageViewRaio = (double) ivPhotobg.getWidth()
                        / ivPhotobg.getHeight();
                if (bitmapRatio > imageViewRaio) {
                    // 上下产生padding
                    drawableLeft = 0;
                    drawableWidth = ivPhotobg.getWidth();
                    drawableHeight = Math.floor((imageViewRaio / bitmapRatio)
                            * ivPhotobg.getHeight());
                    drawableTop = Math.ceil((ivPhotobg.getHeight() - drawableHeight)
                            / 2);
                } else {
                    // 左右产生padding
                    drawableTop = 0;
                    // Example: a 2000x4000 photo (0.5) in a 1000x1000 view (1.0) gives width
                    // floor(0.5/1.0*1000)=500, height 1000, left ceil((1000-500)/2)=250. Equal
                    // ratios also land here and fill the whole view.
                    drawableWidth = Math.floor((bitmapRatio / imageViewRaio)
                            * ivPhotobg.getWidth());
                    drawableHeight = ivPhotobg.getHeight();
                    drawableLeft = Math
                            .ceil((ivPhotobg.getWidth() - drawableWidth) / 2);
                }

                Log.i("Robin", "screenHeight:" + ViewUtil
                        .getScreenHeight(UserDrawActivity.this)
                        + ";screenwidth:"
                        + ViewUtil
                        .getScreenWidth(UserDrawActivity.this)
                        + ";mheight:"
                        + mheight
                        + ";mwidth:"
                        + mwidth
                        + ";iheight:"
                        + iheight
                        + ";iwidth:"
                        + iwidth
                        + ";height:"
                        + height
                        + ";width:"
                        + width
                        + ";array[0]:"
                        + array[0]
                        + ";array[1]:"
                        + array[1]
                        + ";x:"
                        + x
                        + ";y:"
                        + y
                        + ";drawLeft:"
                        + drawLeft
                        + ";drawTop:"
                        + drawTop
                        + ";drawRight:"
                        + drawRight
                        + ";drawBottom:"
                        + drawBottom
                        + ";drawheight:"
                        + drawheight
                        + ";drawwidth:"
                        + drawwidth
                        + ";density:"
                        + density
                        + ";dh:"
                        + dh + ";dw:" + dw + ";bheight:" + bheight + ";bwidth:"
                        + bwidth

                        + ";drawableLeft:" + drawableLeft + ";drawTop:"
                        + drawableTop + ";drawableHeight:" + drawableHeight
                        + ";drawableWidth:" + drawableWidth
                        + ";rotation:" + rotation
                );


                // The doubles are truncated to int, so the drawing area matches the photo's
                // on-screen rectangle to within a pixel.
                tuyaView.init((int)drawableWidth, (int)drawableHeight,(int)drawableLeft, (int)drawableTop);

                tuyaView.invalidate();

                // Removed only after a successful computation, so earlier passes without a
                // drawable leave it registered.
                ivPhotobg.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
            }

        });
    }

    /**
     * Registers a receiver that closes this screen when "action_chat_finish" is broadcast;
     * onDestroy unregisters it.
     */
    private void initBroadCast() {
        // 注册接收消息广播
        IntentFilter switchFilter = new IntentFilter();
        switchFilter.addAction("action_chat_finish");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_chat_finish".equals(action)) {
                    finish();
                }

            }
        };
        // On API 33 and later the receiver is not exported, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, switchFilter);
        }

    }

    private void initView() {
        btnCancel = (ImageView) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnGoback = (ImageView) this.findViewById(R.id.btnGoback);
        btnGoback.setOnClickListener(this);
        btnGoforward = (ImageView) this.findViewById(R.id.btnGoforward);
        btnGoforward.setOnClickListener(this);
        btnOk = (TextView) this.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        fltuyalayout = (RelativeLayout) findViewById(R.id.fltuyalayout);
        ivPhotobg = (GestureImageView) findViewById(R.id.ivPhotobg);
        tuyaView = (TuyaView) findViewById(R.id.tuyaView);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // The listener is attached before the first button is checked, so that check fires
        // onCheckedChanged as well as the explicit black colour below.
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        setPainColor(getResources().getColor(R.color.black));
        btnScrawl = (ImageView) findViewById(R.id.btnScrawl);
        btnScrawl.setOnClickListener(this);
        // groupWidth is read after layout because getWidth() returns 0 before the view is
        // measured; the listener removes itself, so only the first width is kept.
        radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        radioGroup.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        groupWidth = radioGroup.getWidth();
                    }
                });
        btnEraser = (ImageView) findViewById(R.id.btnEraser);
        btnEraser.setOnClickListener(this);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnGoback:
                Message undo_message = new Message();
                undo_message.what = UNDO_PATH;
                handler.sendMessage(undo_message);
                break;
            case R.id.btnGoforward:
                Message redo_message = new Message();
                redo_message.what = REDO_PATH;
                handler.sendMessage(redo_message);
                break;
            case R.id.btnOk:
                sendTuyaBitmap();
                break;
            case R.id.tv_clear:
                tuyaView.clear();
                break;
            case R.id.btnScrawl:
                startAnimation();
                break;
            case R.id.btnEraser:
                // clearCheck fires onCheckedChanged with id -1, which hits the default case, so
                // the eraser chosen on the next line is not overwritten by a colour.
                radioGroup.clearCheck();
                // 0: 橡皮
                tuyaView.setDrawTool(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps to one colour; any other id, including -1 from clearCheck, leaves the
        // current tool unchanged.
        switch (checkedId) {
            case R.id.rb0:// 黑色
                setPainColor(getResources().getColor(R.color.black));
                break;
            case R.id.rb1:// 白色
                setPainColor(getResources().getColor(R.color.white));
                break;
            case R.id.rb2:// Red
                setPainColor(getResources().getColor(R.color.donRed));
                break;
            case R.id.rb3:// Yellow
                setPainColor(getResources().getColor(R.color.common_btn_yellow));
                break;
            case R.id.rb4:// Green
                setPainColor(getResources().getColor(R.color.donGreen));
                break;
            case R.id.rb5:// Blue
                setPainColor(getResources().getColor(R.color.common_btn_blue));
                break;
            case R.id.rb6:
                setPainColor(Color.parseColor("#458388"));
                break;
            case R.id.rb7:// Green
                setPainColor(Color.parseColor("#8EB477"));
                break;
            case R.id.rb8:
                setPainColor(Color.parseColor("#C1A9D9"));
                break;
            default:
                break;
        }
    }

    /**
     * The argument is an already resolved colour value, not a resource id. Tool 1 is set before
     * the colour, so choosing any colour also leaves eraser mode.
     */
    private void setPainColor(int colorId) {
        // 1: 画笔
        tuyaView.setDrawTool(1);
        tuyaView.setColorTool(colorId);
    }

    @Override
    public void httpResponse(Response response) {

    }

    /**
     * 将bitmap转化为路径，传给Activity
     */
    @SuppressWarnings("deprecation")
    private void sendTuyaBitmap() {
        // With TuyaView.savePath empty, the untouched original path is returned as the intent
        // action and nothing is written.
        if (TuyaView.savePath.size() == 0) {
            setResult(RESULT_OK, new Intent().setAction(mPath));
            finish();
        } else {
            // The cache is turned on and built only if it was off; the container holds both the
            // photo and the drawing, so the capture includes both.
            boolean fbdc = fltuyalayout.isDrawingCacheEnabled();
            if (!fbdc) {
                fltuyalayout.setDrawingCacheEnabled(true);
                fltuyalayout.buildDrawingCache();
            }

            Bitmap bitmap = null;
            try {
                // The unscaled cache is tried first; if it fails or returns null, the auto-scaled
                // cache is tried next. Out-of-memory is caught and logged, and the bitmap stays
                // null.
                bitmap = fltuyalayout.getDrawingCache(false);
            } catch (OutOfMemoryError e) {
                Log.i(TAG, "fltuyalayout.getDrawingCache(false) OutOfMemoryError");
                System.gc();
            } catch (Exception e) {
                Log.i(TAG,  "fltuyalayout.getDrawingCache Exception1:" + e.getLocalizedMessage());
                System.gc();
            }

            if (bitmap == null) {
                try {
                    bitmap = fltuyalayout.getDrawingCache(true);
                } catch (OutOfMemoryError e) {
                    Log.i(TAG, "fltuyalayout.getDrawingCache(true) OutOfMemoryError");
                    System.gc();
                } catch (Exception e) {
                    Log.i(TAG, "fltuyalayout.getDrawingCache Exception2:" + e.getLocalizedMessage());
                    System.gc();
                }
            }

            Bitmap rbitmap = null;
            if (bitmap != null) {
                try {

                    Log.i("Robin", "drawableLeft:" + drawableLeft + ";drawTop:" + drawableTop + ";drawableHeight:"
                            + drawableHeight + ";drawableWidth:" + drawableWidth + ";bitmap.getWidth():"
                            + bitmap.getWidth() + ";bitmap.getHeight():" + bitmap.getHeight());

                    // The crop is clamped to the captured bitmap so x+w and y+h stay within it.
                    // Example: a 1080x1300 cache with y 555 and h 810 gives 1365 > 1300, so h
                    // becomes 745.
                    int w = (int) drawableWidth;
                    int h = (int) drawableHeight;
                    int x = (int) drawableLeft;
                    int y = (int) drawableTop;
                    if (x + w > bitmap.getWidth()) {
                        w = bitmap.getWidth() - x;
                    }
                    if (y + h > bitmap.getHeight()) {
                        h = bitmap.getHeight() - y;
                    }
                    // Only the photo rectangle is kept, dropping the padding around the photo.
                    rbitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
                } catch (OutOfMemoryError e) {
                    Log.w(TAG, "createBitmap OOM ");
                    System.gc();
                } catch (Exception e) {
                    Log.w(TAG, "createBitmap error:" + e.getLocalizedMessage());
                }
            }

            if (rbitmap != null) {
                long currentTime=System.currentTimeMillis();
                Date currentDate = new Date(currentTime);
                java.util.Calendar cal = java.util.Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);      //获取年月日时分秒
                int month = cal.get(Calendar.MONTH) + 1;    //获取到的月份是从0开始计数
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                DecimalFormat dateformat=new DecimalFormat("00");//格式化
                // Name is "scrawl", then year, month, day, hour, minute and second (each padded to
                // at least two digits), then "_" and one random digit 0–9, then ".jpg". Two saves
                // in the same second share a name whenever the digits match.
                String filename = "scrawl"+dateformat.format(year)+dateformat.format(month)+dateformat.format(day)
                        +dateformat.format(hour)+dateformat.format(minute)+dateformat.format(second)+"_"+new Random().nextInt(10)+".jpg";
                String filepath = getScrawlPath(filename);
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(new File(filepath));
                    // Quality 100 gives the largest JPEG; both bitmaps are recycled only after the
                    // write succeeds.
                    rbitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                    output.close();
                    rbitmap.recycle();
                    bitmap.recycle();
                    System.gc();
                    // When this activity runs inside a parent activity, the result is set on the
                    // parent instead. The new file's path travels as the intent action, as in the
                    // no-drawing case.
                    if(getParent()==null){
                        setResult(RESULT_OK, new Intent().setAction(filepath));
                    }else{
                        getParent().setResult(RESULT_OK, new Intent().setAction(filepath));
                    }
                    finish();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Any failure while writing keeps the screen open and shows an error toast;
                    // the finally block closes the stream.
                    showToast(getString(R.string.photo_send_error));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.photo_send_error));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.photo_send_error));
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                showToast(getString(R.string.photo_send_error));
            }

        }

    }

    /**
     * Joins the scrawl directory from FileUtils with the file name and returns the absolute path.
     */
    private String getScrawlPath(String filename) {

        File pathFile = new File(FileUtils.getScrawlDir(this) + File.separator + filename);

        String result = pathFile.getAbsolutePath();
        return result;
    }

    /**
     * 根据路径载出bitmap
     *
     * @param path 要读取图板的路径
     * @return 对应路径的Bitmap
     */
    private Bitmap loadFromSdCard(String path) {

        File file = new File(path);
        try {
            FileInputStream instr = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(instr);
            if (bmp != null) {
                return bmp;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将tuyaView中的画笔属性重置为初始值
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // color and srokeWidth are static fields of TuyaView, shared across instances, so they are
        // reset to black and 15 here; otherwise the next drawing screen would start with this
        // session's pen.
        TuyaView.color = Color.BLACK;
        TuyaView.srokeWidth = 15;
        // Pairs with the registration in initBroadCast.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Closes the bar from groupWidth to 0 when it is open, and opens it from 0 otherwise. If
     * tapped before the group's first layout, groupWidth is still 0 and nothing visibly moves.
     */
    private void startAnimation() {
        if (canAnimation) {
            if (isOpen) {
                startAnimation(groupWidth, 0);
            } else {
                startAnimation(0, groupWidth);
            }

            // The icon and isOpen flip as the animation starts, not when it ends.
            updataSwichIcon();
        }
    }

    /**
     * Animates the RadioGroup's layout width from start to end over 200 ms, requesting a new
     * layout on each frame.
     */
    private void startAnimation(int start, int end) {
        canAnimation = false;
        ValueAnimator valueAnmiator = ValueAnimator.ofInt(start, end);
        valueAnmiator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                Log.e("Update", "currentValue" + currentValue);
                radioGroup.getLayoutParams().width = currentValue;
                radioGroup.requestLayout();
            }
        });

        valueAnmiator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only onAnimationEnd re-enables the toggle.
                canAnimation = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnmiator.setDuration(200);
        valueAnmiator.start();
    }

    private void updataSwichIcon() {
        // isOpen now describes the state being animated toward; the pressed icon is shown while
        // the bar is open.
        isOpen = !isOpen;


        if (isOpen) {
            btnScrawl.setImageResource(R.drawable.scrawl_icon_press);
            btnScrawl.setBackgroundResource(R.drawable.shape_circle_white);
        } else {
            btnScrawl.setImageResource(R.drawable.scrawl_icon_normal);
            btnScrawl.setBackgroundResource(R.drawable.shape_circle_gray_border);
        }
    }

}
