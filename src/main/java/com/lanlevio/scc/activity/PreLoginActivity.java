/*
 * Splash screen shown before the main screen. onCreate creates the LocalHandler and the ad storage
 * service, then runs GetAdDataTask in the background. The task compares the stored ad version with
 * a fixed version and downloads and stores the ad image when they differ. It then posts SHOW_MAIN,
 * and LocalHandler turns that into showMain, which opens FragmentMainActivity and closes this
 * screen. initAdverstView drives the ad display: it fades in the ad, counts down four seconds on
 * the skip button, and at the end or on a skip tap schedules SHOW_MAIN through a Timer.
 * startTimer, stopTimer and the skip listener share mTimer, mTimerTask and flag.
 */
package com.lanlevio.scc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.scc.db.AdverstService;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.StringUtil;
import com.lanlevio.scc.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PreLoginActivity extends Activity {
	static final String TAG = "PreLoginActivity";

	/**
	 * Created in initService; it must exist before GetAdDataTask sends to it, which is why
	 * onCreate calls initService before starting the task.
	 */
	private Handler mHandler = null;
	private ImageView firstImage = null;
	private ImageView secondImage = null;
	private int runCount = 0;//运行次数
    final Handler handler = new Handler();//用于延迟执行广告显示的runnable
    private Animation inAnimation;
	private String isOpenAdverst;//广告是否可打开
	private Boolean flag = false;//判断是否点击跳过
	/**
	 * Both fields are created lazily by startTimer and set back to null by stopTimer, so the next
	 * start builds fresh ones; a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private long delay = 0;//定时器等待时间
	

	private View viewAdverst = null;
	private TextView btnJump = null;
	private MyCount mc=null;
	private AdverstService adverstService=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_login);	
		initService();		
		new GetAdDataTask().execute();
	}


	public void toLoadAdverst(String strAdverstUrl,String strIsOpenadverst,String strNetAdVersion) throws Exception{
		byte[] ad_image = getImage(strAdverstUrl);
		adverstService.addImage(ad_image, strIsOpenadverst, strNetAdVersion);
	}
	
	/**
	 * The handler was created on the UI thread in onCreate, so showMain runs there even when this
	 * is called from the background task.
	 */
	public void sendHandlerToMain() {
		Message msg = new Message();
		msg.what = LocalHandler.SHOW_MAIN;
		mHandler.sendMessageDelayed(msg, 100);	
	}
	
	public void initService() {
		mHandler = new LocalHandler();
		adverstService=new AdverstService();
	}
	
	public void initAdverstView(Drawable drawable){
		
		viewAdverst=findViewById(R.id.viewAdverst);
		btnJump=(TextView)findViewById(R.id.btnJump);
		firstImage = (ImageView) findViewById(R.id.pre_login_img);
		secondImage = (ImageView) findViewById(R.id.pre_adverst_img);//广告图片

			secondImage.setImageDrawable(drawable);
			
			btnJump.setOnClickListener(onViewClickListener);
			firstImage.setOnClickListener(onViewClickListener);
			secondImage.setOnClickListener(onViewClickListener);

			//加载动画
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade); 


			adCanClick();
			
			runCount = 0;
			// Trace: posted at 1000 ms; the first run sees runCount 0 and reposts itself for 100
			// ms later. The second run, at about 1100 ms, sees 1, shows the ad and starts the
			// countdown. runCount then reaches 2, so nothing reposts.
			Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 第二次执行时显示广告并开始倒计时
				if(runCount == 1){
					viewAdverst.setVisibility(View.VISIBLE);
					secondImage.startAnimation(inAnimation); 
					mc = new MyCount(4 * 1000, 1 * 1000);//第一个参数：毫秒，4秒。第二个参数：间隔，1秒
					mc.start();
					// Drops any still-pending copy of this runnable from the queue.
					handler.removeCallbacks(this);
				}
				// 第一次执行时再延迟执行一次
				if(runCount == 0){
					handler.postDelayed(this, 100);
				}
	
				runCount++;
	
			}
			
			
			};
			
			// 开始的时候执行runnable
			handler.postDelayed(runnable, 1000);//第一个参数，线程本身，第二个参数，延迟多久再执行,毫秒

	}
	
	/**
	 * Countdown that shows the remaining whole seconds on the skip button and, when it ends, calls
	 * startTimer to move on to the main screen.
	 */
	class MyCount extends CountDownTimer {
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {

			startTimer();

		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 3999 ms left shows "跳过3".
			btnJump.setText("跳过"+millisUntilFinished / 1000);
		}
	}
	
	/**
	 * Reuses the timer and task if they exist, otherwise creates them. The delay comes out as 0
	 * whichever value flag has, so the task runs at once on the Timer thread. It sends SHOW_MAIN
	 * to mHandler and then clears both fields through stopTimer.
	 */
	private void startTimer() {
       
		if (mTimer == null) {

			mTimer = new Timer();

		}


		if (mTimerTask == null) {

			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					if(flag==true){
					Message msg = new Message();
					msg.what = LocalHandler.SHOW_MAIN;
					mHandler.sendMessageDelayed(msg, 0);
					stopTimer();
					}else{
						Message msg = new Message();
						msg.what = LocalHandler.SHOW_MAIN;
						mHandler.sendMessageDelayed(msg, 0);
						stopTimer();
					}
				}

			};

		}
		
		if(flag==true){
			delay=0;
		}else{
			delay=0;
		}

		if (mTimer != null && mTimerTask != null )

			mTimer.schedule(mTimerTask, delay);

	}
	
	
	/**
	 * Cancels and nulls both fields; the null is what lets a later startTimer build a usable
	 * Timer.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {

			mTimerTask.cancel();
			mTimerTask = null;
		}

	}
	/**
	 * 广告是否可点击,页面加载后500毫秒后激活按钮
	 */
	private void adCanClick(){
		firstImage.setClickable(false);
		secondImage.setClickable(false);
		btnJump.setClickable(false);

		// 500 ms later, on this new Timer's thread, all three views become clickable again.
		new Timer().schedule(new TimerTask(){
			public void run(){
				firstImage.setClickable(true);
				secondImage.setClickable(true);
				btnJump.setClickable(true);
	        }
        },500);   
	}
	/**
	 * Passes the page_lv and page_url extras from the launching intent on to FragmentMainActivity
	 * (null when absent), then finishes so Back does not return to the splash.
	 */
	public void showMain() {
		Intent dataIntent= getIntent();
		String page_lv = dataIntent.getStringExtra("page_lv");
		String page_url = dataIntent.getStringExtra("page_url");
		Intent intent = new Intent();
		intent.putExtra("page_lv",page_lv);
		intent.putExtra("page_url",page_url);
		intent.setClass(this, FragmentMainActivity.class);
		startActivity(intent);
		//fade 淡出效果
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Only the skip button changes the flow; taps on either image just show a toast.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.pre_login_img:
				ToastUtil.toShowMsg("点击第一张图片");
				break;
			case R.id.pre_adverst_img:
				ToastUtil.toShowMsg("点击第二张图片");
				break;
			case R.id.btnJump:
				// Cancelling the pending task and the countdown first keeps onFinish from
				// scheduling a second SHOW_MAIN.
				flag=true;
				stopTimer();
				mc.cancel();
				//巧妙利用走startTimer将flag改成true的情况

				startTimer();
				
			}
		}
	};


	// 获取图片的字节数据
	public byte[] getImage(String path) throws Exception {
		// Sends a GET with a 5 s connect timeout and returns the body only on HTTP 200, otherwise
		// null; the connection is disconnected in every case.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			InputStream inStream = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readStream(inStream);
			}
		} finally {
			conn.disconnect();
		}
		return null;
	}

	/**
	 * 从输入流中获取数据
	 * 
	 * @param inStream
	 *            输入流
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, closes both streams and
		// returns the bytes; an empty stream gives an empty array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	
	/**
	 * Maps SHOW_MAIN to showMain; any other message code is ignored.
	 */
	class LocalHandler extends Handler {

		static final int SHOW_MAIN = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_MAIN:
				showMain();
				break;
			default:
				break;
			}

		}
	}
	
    private class GetAdDataTask extends AsyncTask<String, Void, JSONObject> {
    	@Override
    	protected void onPreExecute() {  
						
    		super.onPreExecute();
    	}
    
    	@Override
    	protected JSONObject doInBackground(String... params) {
    		JSONObject jsonResult = new JSONObject();
    		//URL地址，是否开启启动广告页面，广告版本编号
    		String strNetAdVersion="1000";//广告版本号
    		String strIsOpenadverst="true";//打开广告
    		String strAdverstUrl="http://b.hiphotos.baidu.com/image/h%3D300/sign=32b54698be4543a9ea1bfccc2e168a7b/3c6d55fbb2fb4316ec8ee21629a4462308f7d3cd.jpg";
            String strAdVersion = adverstService.getstrVersion();//数据库的版本号
            // Downloads only when no version is stored or it differs: a stored "1000" matches and
            // skips the download. A failed download is printed and startup goes on with whatever
            // is stored.
            if(StringUtil.isEmpty(strAdVersion) || !strAdVersion.equals(strNetAdVersion)){
         		try {
    				toLoadAdverst(strAdverstUrl, strIsOpenadverst, strNetAdVersion); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}  
            }
            adverstService.getImage();//获取广告图片
    		// Read on the background thread into the field.
    		isOpenAdverst=adverstService.getstrIsOpenAdverst();
    	   	// Schedules the move to the main screen from here. The returned JSONObject stays
    	   	// empty, and onPostExecute adds nothing.
    	   	sendHandlerToMain();
    		return jsonResult;
    	}
    
    	@Override
    	protected void onPostExecute(JSONObject jsonResult) {
    	   	super.onPostExecute(jsonResult);
    	   
    	}
    }
}
