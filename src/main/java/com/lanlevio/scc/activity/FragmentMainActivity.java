/*
 * Runs the app's main screen: it checks for a stored login and either shows a login page or
 * fetches a school header and a bottom navigation bar of up to five web pages from the server. Two
 * stacked containers hold the screens. page1 holds one WelcomeFragment per tab, and page2 holds
 * the login, notice and other pushed pages. The show and hide helpers slide one container over the
 * other with 500 ms translate animations. Tab data is fetched on an AsyncTask, and when the server
 * version differs from the one kept in shared preferences, the tab icons are downloaded and stored
 * through ImageService first. Tab building then runs on the main thread, from onPostExecute or
 * through LocalHandler, and fills page1Fragments, which tab clicks, the back key and incoming
 * intents all index.
 */
package com.lanlevio.scc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.scc.constant.ConstantUtil;
import com.lanlevio.scc.db.ImageService;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.fragment.DrawableNavigation;
import com.lanlevio.scc.fragment.GuideFragment;
import com.lanlevio.scc.fragment.common.BaseFragment;
import com.lanlevio.scc.fragment.login.LoginFragment;
import com.lanlevio.scc.fragment.welcome.NoticeFragment;
import com.lanlevio.scc.fragment.welcome.WelcomeFragment;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.DensityUtil;
import com.lanlevio.scc.util.JsonUtil;
import com.lanlevio.scc.util.SharedPreferencesUtil;
import com.lanlevio.scc.util.StringUtil;
import com.lanlevio.scc.util.ToastUtil;
import com.lanlevio.scc.util.ToastUtilDialog;
import com.lanlevio.scc.util.VolleyImageUtil;
import com.lanlevio.scc.util.VolleyUtil;
import com.lanlevio.scc.widget.SetIconSizeRadioButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMainActivity extends FragmentActivity {
	
	public static final String TAG = "FragmentMainActivity";
	
	/**
	 * Set to the newest instance in onCreate; getInstance hands it to other code such as
	 * toNoticeFragment and the header task's toasts.
	 */
	static FragmentMainActivity mInstance = null;	
	//引导页
	static GuideFragment mGuideFragment = null;
	//各个导航对应的页面
	private WelcomeFragment mWelcomeFragment = null;
	/**
	 * Each extra tab's fragment exists only when the server count reaches that tab: the second
	 * needs a count of at least 2, the fifth a count of 5.
	 */
	private WelcomeFragment mSecondFragment = null;
	private WelcomeFragment mThirdFragment = null;
	private WelcomeFragment mFouthFragment = null;
	private WelcomeFragment mFiveFragment = null;

    /**
     * Created in initActivity, which must run before getLoginState adds it to container2.
     */
    public LoginFragment mLoginFragment = null;
    public NoticeFragment mNoticeFragment = null;

	/**
	 * Which of these two is VISIBLE decides what onKeyDown and the show helpers do, so their
	 * visibility must stay in step with the animations.
	 */
	private View mPage1 = null;				//FrameLayout 1
    private View mPage2 = null;				//FrameLayout 2

    /**
     * Index 0..4 into page1Fragments, set by the show* tab methods and read when an intent asks
     * the current tab to push a page.
     */
    private int mCurrShowIndex = 0;			// 当前显示的FragmentIndex
    /**
     * page1Fragments is in tab order: index 0 is the welcome fragment behind mRadioButton0, index
     * 1 the second fragment behind mRadioButton1, and so on.
     */
    private List<Fragment> page1Fragments = new ArrayList<Fragment>();   //FrameLayout1 的 Fragment.
    private List<Fragment> page2Fragments = new ArrayList<Fragment>();   //FrameLayout2 的 Fragment.
    /**
     * Last fragment shown in page2 by showPage2Fragment or showPage2BackFragment; onKeyDown uses
     * its back fragment and z-index to decide where Back goes.
     */
    private BaseFragment mPage2CurrFragment = null;

    private View mBottomView = null;
    private RadioGroup mRadioGroup = null;					//底部控件
    private SetIconSizeRadioButton mRadioButton0 = null;
    private SetIconSizeRadioButton mRadioButton1 = null;
    private SetIconSizeRadioButton mRadioButton2 = null;
    private SetIconSizeRadioButton mRadioButton3 = null;
    private SetIconSizeRadioButton mRadioButton4 = null;

    /**
     * Static, so every instance shares them, and each new listener set on one replaces the
     * previous listener.
     */
    private static TranslateAnimation mShowAction = null;
    private static TranslateAnimation mHiddenAction = null;
    private static TranslateAnimation mNewShowAction = null;

    /**
     * Filled in server list order by initPage1Fragments; entry i becomes the URL of tab fragment
     * i.
     */
    public ArrayList<String> urlDataList = new ArrayList<String>();    //存放各个页面的URL.
    private TextView txtSchool;
	private NetworkImageView imgSchoolLogo = null;
	private String strSchoolName = null;
	private String strNoticeUrl = null;
	private String strLogoUrl = null;
	
	/**
	 * Stays null until getLoginState finds a stored user; getWebExtraHeaders returns it as is.
	 */
	private HashMap<String,String> extraHeaders;

	private UserService userService = null;
	private ImageView imgNotice = null;

	/**
	 * -1 means no navigation data; otherwise the server's count, which sizes the icon download
	 * loop and the tab setup loop.
	 */
	private int intNaCount = -1;		//导航栏数量
	/**
	 * Icon URLs gathered only when the navigation version changed; entry i is stored under the
	 * image key "naImage" plus (i + 1).
	 */
	private ArrayList<String> naUrlList = null;
	private ArrayList<String> naCheckedUrlList = null;
	private ImageService mImageService = null;
    /**
     * Local version comes from shared preferences under "naVersion", net version from the
     * response; equal values mean the stored icons can be reused.
     */
    private String strNaLocalVersion = null;
    private String strNetVersion = null;

	/**
	 * The server's "response" object as text; initPage1Fragments parses it, and an empty object
	 * there means no tabs beyond the first.
	 */
	private String strNaData = null;

	private LocalHandler mHandler = null;
	private String strToken = null;

	public static FragmentMainActivity getInstance(){
		return mInstance;
	}

	/**
	 * initService, initActivity and getLoginState run in this order because getLoginState needs
	 * userService, the found views and mLoginFragment that the first two create.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInstance = this;

        //在MainActivity被内存回收的时候,需要重新初始化ApplicationController 里面的
        //ToastPrompt以及ToastPromptDialog
        if(savedInstanceState != null && mPage1 == null)
        {
            // mPage1 is always still null at this point since initView has not run yet, so a
            // non-null bundle alone triggers the toast reinitialisation.
            Log.e(TAG,"内存被回收");
            reStoreApplicationController();
        }
        initService();
		initActivity();
		getLoginState();
	}

    /**
     * Reads getIntent, which onNewIntent replaces, so navigation extras delivered while the
     * activity exists are acted on each time it comes forward.
     */
    @Override
    protected void onResume() {
        Intent intent = getIntent();
        callByReceiverOnForeground(intent);
        super.onResume();
    }

    /**
     * With no stored user JSON, page2 is shown with the login fragment; otherwise the user is
     * handed to ApplicationController and both navigation requests start.
     */
    public void getLoginState() {
		if (userService.getUserJson() == null) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			mPage1.setVisibility(View.GONE);
			mPage2.setVisibility(View.VISIBLE);
            page2Fragments.add(mLoginFragment);
			trans.add(R.id.container2,mLoginFragment);
			trans.show(mLoginFragment);
			trans.commit();
		}else {
			ApplicationController.getInstance().setUser(userService.getUserJson());
			strToken = JsonUtil.getString(userService.getUserJson(),"strToken");
			// Holds the token and platform; other code fetches these through getWebExtraHeaders
			// for web requests.
			extraHeaders = new HashMap<String, String>();
			extraHeaders.put("appAuthToken",strToken);
			extraHeaders.put("platform","android");
			//设置头部导航栏的数据
			setHeaderNavData();
			//设置底部导航栏的数据
			setBottomNavData();
		}
	}
	
	/**
	 * Rereads the token from the stored user; the request runs on a worker thread and its result
	 * is handled on the main thread in onPostExecute.
	 */
	public void setHeaderNavData(){
		strToken = JsonUtil.getString(userService.getUserJson(),"strToken");
		new GetHeaderNavDataTask().execute(new String[]{strToken});
	}

	public void setBottomNavData(){
		strToken = JsonUtil.getString(userService.getUserJson(),"strToken");
		new GetBottomNavDataTask().execute(new String[]{strToken});
	}
	
	
	/**
	 * The Handler is built here, during onCreate on the main thread, so messages sent to it from a
	 * worker thread are handled on the main thread.
	 */
	public void initService(){
		mHandler = new LocalHandler();
		mImageService = new ImageService();
		userService = new UserService();
	}
	
	/**
	 * Placeholder and error images are set before the request so the default logo shows while
	 * loading and when loading fails.
	 */
	public void initHeader(){
		//初始化导航
		imgSchoolLogo.setDefaultImageResId(R.drawable.img_school_dft);
		imgSchoolLogo.setErrorImageResId(R.drawable.img_school_dft);
		VolleyImageUtil.toGetHttpImage(imgSchoolLogo,strLogoUrl);
	}
	

	public void initActivity(){
        // mShowAction starts one own width to the right and ends in place (slide in from the
        // right); mHiddenAction moves from place to one width left.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction.setDuration(500);

        // Moves a view from its place to one own width to the right, used by showPageBack to push
        // page2 off screen.
        mNewShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f , Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mNewShowAction.setDuration(500);

		initView();

		// The login fragment is only created here, not added; getLoginState adds it when no user
		// is stored.
		mLoginFragment = new LoginFragment();
	}
	
	public void initView(){
		mPage1 = findViewById(R.id.page1);
		mPage2 = findViewById(R.id.page2);

		//底部
		mBottomView = findViewById(R.id.footer);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiGroup_Welcome);
		
		mRadioButton0 = (SetIconSizeRadioButton) findViewById(R.id.schedule_layout);
		mRadioButton1 = (SetIconSizeRadioButton) findViewById(R.id.notice_layout);
		mRadioButton2 = (SetIconSizeRadioButton) findViewById(R.id.match_layout);
		mRadioButton3 = (SetIconSizeRadioButton) findViewById(R.id.square_layout);
		mRadioButton4 = (SetIconSizeRadioButton) findViewById(R.id.my_layout);

		mRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

		//顶部
		imgSchoolLogo = (NetworkImageView) findViewById(R.id.img_school);
		imgNotice = (ImageView) findViewById(R.id.img_notice);

		// The notice icon opens the notice page, which does nothing until the header request has
		// supplied a notice URL.
		imgNotice.setOnClickListener(new android.view.View.OnClickListener() {
             @Override
		    public void onClick(View v) {
                 toNoticeFragment();
             }
         });
	}

	/**
	 * Tab numbers are 1-based: 1 sets mRadioButton0 and 5 sets mRadioButton4; any other value
	 * changes nothing. The drawable is placed above the text.
	 */
	public void updateRadioButton(int i, Drawable drawableTop) {
		if (i == 1) {
			mRadioButton0.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} else if (i == 2) {
			mRadioButton1.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} else if (i == 3) {
			mRadioButton2.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} else if (i == 4) {
			mRadioButton3.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} else if (i == 5) {
			mRadioButton4.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		}
	}

	/**
	 * Same 1-based mapping as updateRadioButton, applied to the label and its color list.
	 */
	public void updateRadioText(String strText, ColorStateList csl, int i) {
		if (i == 1) {
			mRadioButton0.setText(strText);
			mRadioButton0.setTextColor(csl);
		} else if (i == 2) {
			mRadioButton1.setText(strText);
			mRadioButton1.setTextColor(csl);
		} else if (i == 3) {
			mRadioButton2.setText(strText);
			mRadioButton2.setTextColor(csl);
		} else if (i == 4) {
			mRadioButton3.setText(strText);
			mRadioButton3.setTextColor(csl);
		} else if (i == 5) {
			mRadioButton4.setText(strText);
			mRadioButton4.setTextColor(csl);
		}
	}

	/**
	     * 初始化所有用到的Fragment.
	     */
	    private void initPage1Fragments() {
	    	// An empty response object yields count -1, so only the welcome tab is built and the
	    	// bottom bar is hidden.
	    	JSONObject jsonResult = JsonUtil.newJSON(strNaData);
	    	if (jsonResult.length() == 0) {
				intNaCount = -1;
	    	}else {
	    		String strCount = JsonUtil.getString(jsonResult,"count");
	    		// The count arrives as a string; a value that is not a number throws
	    		// NumberFormatException here.
	    		intNaCount = Integer.parseInt(strCount);
	    		//存放网页的URL
	    		JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "list");
	    		for (int i = 0; i < jsonArray.length(); i++) {
	    			JSONObject jsonItem = JsonUtil.getItemByIndex(jsonArray, i);
	    			urlDataList.add(JsonUtil.getString(jsonItem, "pageUrl"));
	    		}
	    	}

	        // Both lists are emptied before rebuilding, so each call starts tab indexing from 0
	        // again.
	        page1Fragments.clear();
	        page2Fragments.clear();

	        // The welcome fragment is built for every count, so page1Fragments always has index 0
	        // for showWelcome.
	        initWelcomeFragment();
	        // Counts of 2 to 5 add that many tabs and show the bar; 0 or values above 5 leave only
	        // the welcome tab and the bar as it was.
	        if (intNaCount == -1 || intNaCount == 1) {
				mBottomView.setVisibility(View.GONE);
			}else{
				if (intNaCount == 2) {
					initSecondFragment();
		    		if (mBottomView.getVisibility() == View.GONE) {
		    			mBottomView.setVisibility(View.VISIBLE);
		    		}
				}else if (intNaCount == 3) {
					initSecondFragment();
					initThirdFragment();
					if (mBottomView.getVisibility() == View.GONE) {
		    			mBottomView.setVisibility(View.VISIBLE);
		    		}
				}else if (intNaCount == 4) {
					initSecondFragment();
					initThirdFragment();
					initFouthFragment();
					if (mBottomView.getVisibility() == View.GONE) {
		    			mBottomView.setVisibility(View.VISIBLE);
		    		}
				}else if (intNaCount == 5) {
					initSecondFragment();
					initThirdFragment();
					initFouthFragment();
					initFiveFragment();
					if (mBottomView.getVisibility() == View.GONE) {
		    			mBottomView.setVisibility(View.VISIBLE);
		    		}
				}
			}
            // Tab i reads icon "naImage" + i and list item i - 1; with count 3 this covers
            // naImage1..naImage3 and items 0..2, and a tab with no stored icon keeps its old icon
            // and text.
            for (int i = 1; i < intNaCount + 1; i++)
            {
            	DrawableNavigation mDrawableNa = mImageService.getImage("naImage" + i);
            	if (mDrawableNa != null) {
            		Drawable drawable =  mDrawableNa.getDrawable();
                	Drawable drawableChecked =  mDrawableNa.getDrawableChecked();
                	StateListDrawable drawableTop = new StateListDrawable();
                	// The checked state is added first because a StateListDrawable uses the first
                	// matching state, and a checked button is also enabled.
                	drawableTop.addState(new int[] {android.R.attr.state_checked}, drawableChecked);
                	drawableTop.addState(new int[]{ android.R.attr.state_enabled }, drawable);
                	updateRadioButton(i,drawableTop);
                	JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "list");
                	JSONObject jsonItem = JsonUtil.getItemByIndex(jsonArray, i - 1);
                	//设置文字类容
                	String strText = JsonUtil.getString(jsonItem, "text");
                	//设置文字颜色
                	String strDftColor = JsonUtil.getString(jsonItem,"color");
                	String strCheckedColor = JsonUtil.getString(jsonItem,"checkedColor");
                	// Missing colors fall back to grey for normal and blue for checked.
                	if (StringUtil.isEmpty(strDftColor)) {
                		strDftColor = "#666666";
                	}
                	if (StringUtil.isEmpty(strCheckedColor)) {
                		strCheckedColor = "#0093ff";
                	}
                	// colors[0] pairs with states[0] (checked and enabled) and colors[1] with
                	// states[1], so checked buttons take the checked color first.
                	int[] colors = new int[] { Color.parseColor(strCheckedColor), Color.parseColor(strDftColor)};
                	int[][] states = new int[2][];
                	states[0] = new int[] {android.R.attr.state_checked,android.R.attr.state_enabled};
                	states[1] = new int[] {android.R.attr.state_enabled};
                	ColorStateList csl = new ColorStateList(states, colors);
                	updateRadioText(strText,csl,i);
            	}
            	
            }
	    }
	
	  /**
	    * 导航页面
	    */
	    public void initWelcomeFragment() {
	    	// Always the first fragment added, so it is index 0 of page1Fragments; with no server
	    	// list its URL is empty.
	    	mWelcomeFragment = new WelcomeFragment();
	        mWelcomeFragment.setArguments(new Bundle());
	        addPage1Fragment(mWelcomeFragment);
	        if (urlDataList.size() != 0) {
	        	mWelcomeFragment.getArguments().putString("strUrl",urlDataList.get(0));
			}else {
				mWelcomeFragment.getArguments().putString("strUrl","");
			}
	        mRadioButton0.setVisibility(View.VISIBLE);
	    }
	    
	    public void initSecondFragment(){
	    	mSecondFragment = new WelcomeFragment();
	    	// addPage1Fragment gives the fragment a fresh Bundle, so the URL must be put after
	    	// this call or it would be lost.
	    	addPage1Fragment(mSecondFragment);
	    	// Needs urlDataList to hold at least two URLs; fewer throws IndexOutOfBoundsException.
	    	// The next three methods need three, four and five.
	    	mSecondFragment.getArguments().putString("strUrl",urlDataList.get(1));
	    	mRadioButton1.setVisibility(View.VISIBLE);
	    }
	    
	    public void initThirdFragment(){
	    	mThirdFragment = new WelcomeFragment();
	    	addPage1Fragment(mThirdFragment);
	    	mThirdFragment.getArguments().putString("strUrl",urlDataList.get(2));
	    	mRadioButton2.setVisibility(View.VISIBLE);
	    }
	    
	    public void initFouthFragment(){
	    	mFouthFragment = new WelcomeFragment();
	    	addPage1Fragment(mFouthFragment);
	    	mFouthFragment.getArguments().putString("strUrl",urlDataList.get(3));
	    	mRadioButton3.setVisibility(View.VISIBLE);
	    }
	    
	    public void initFiveFragment(){
	    	mFiveFragment = new WelcomeFragment();
	    	addPage1Fragment(mFiveFragment);
	    	mFiveFragment.getArguments().putString("strUrl",urlDataList.get(4));
	    	mRadioButton4.setVisibility(View.VISIBLE);
	    }

	
	/*------------------------------------------------------------------------------*/
	/* 
	 * Page1 页面有关事件.
	 */

    /**
     * 界面1添加Fragment
     * @param fragment
     */
    private void addPage1Fragment(Fragment fragment) {
        // Each tab fragment is added hidden to container; showPage1Fragment later makes one
        // visible.
        page1Fragments.add(fragment);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.container, fragment);
        // Replaces any arguments set earlier, which is why callers write the URL only after this
        // method returns.
        fragment.setArguments(new Bundle());
        trans.hide(fragment);
        trans.commit();
    }

    /**
     * 界面1隐藏Fragment.
     */
    private void hidePage1Fragement() {
        // All tab fragments are hidden in one transaction so no two show together.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < page1Fragments.size(); i++) {
            trans.hide(page1Fragments.get(i));
        }
        trans.commit();
    }

    /**
     * 在FrameLayout2里面添加一个子Fragment.
     * @param fragment
     */
    public void addPage2Fragment(Fragment fragment) {
        // Adds hidden to container2; callers show it later with showPage2Fragment.
        page2Fragments.add(fragment);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.container2, fragment);
        trans.hide(fragment);
        trans.commit();
    }

    /**
     * 在FrameLayout2里面隐藏所有子Fragment.
     */
    private void hidePage2Fragement() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < page2Fragments.size(); i++) {
            trans.hide(page2Fragments.get(i));
        }
        trans.commit();
    }

    /**
     * 在FrameLayout1里面展示一个子Fragment.
     * 整体是显示page1界面.
     * @param toShow
     */
    public void showPage1Fragment(Fragment toShow) {
        // If page2 covers the screen, page1 is made visible and page2 slides away to the right
        // first.
        if (mPage1.getVisibility() == View.GONE) {
            showPageBack(mPage1,mPage2);
        }
        // Hiding everything first leaves exactly the requested tab visible; the show goes on the
        // back stack.
        hidePage1Fragement();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.show(toShow);
        trans.addToBackStack(null);
        trans.commit();
    }

    //判断是否需要push动画
    public boolean IsPag2Change(Fragment toShow, Fragment toHide){
        // True only when neither fragment is a WelcomeFragment, so moving between a tab page and
        // page2 has no push animation.
        return !(toShow instanceof  WelcomeFragment) && !(toHide instanceof WelcomeFragment);
    }

    /**
     * 将FrameLayout2的一个子Fragment a 显示,另一个子Fragment b 隐藏.
     * @param toShow
     * @param toHide
     */
    public void showPage2Fragment(Fragment toShow,final Fragment toHide) {
        boolean IsPag2Change= IsPag2Change(toShow,toHide);
        // The cast requires every page2 fragment passed here to extend BaseFragment, since
        // onKeyDown reads its back fragment and z-index.
        mPage2CurrFragment = (BaseFragment) toShow;

        // When page1 is on screen, page2 slides in over it and page1 is hidden once the slide
        // ends.
        if (mPage1.getVisibility() == View.VISIBLE) {
            showPage(mPage2, mPage1);
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (IsPag2Change) {
            trans.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out,
                    R.anim.push_right_in, R.anim.push_right_out);
        }

        // The old fragment is hidden 500 ms later in its own transaction, the same length as the
        // page slide animations, so it stays visible while the new one moves in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.hide(toHide);
                trans.commit();
            }
        }, 500);

        // The new fragment is shown at once, without waiting for the delayed hide above.
        trans.show(toShow);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * 显示FramLayout2 界面的返回动效应用
     *
     * @param toShow
     * @param toHide
     */
    public void showPage2BackFragment(Fragment toShow,Fragment toHide) {
        // Used for Back within page2: unlike showPage2Fragment, the hide and show happen in one
        // transaction with no delay.
        boolean IsPag2Change= IsPag2Change(toShow,toHide);
        mPage2CurrFragment = (BaseFragment) toShow;

        if (mPage1.getVisibility() == View.VISIBLE) {
            showPage(mPage2, mPage1);
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        if (IsPag2Change) {
            // Applied only between two non-welcome fragments, as decided by IsPag2Change.
            trans.setCustomAnimations(R.anim.push_left_out,R.anim.push_right_out,
                    R.anim.push_right_in,R.anim.push_right_out);
        }

        trans.hide(toHide);
        trans.show(toShow);
        trans.addToBackStack(null);
        trans.commit();
    }

	
	/*-------------------------------------------------------------------------------------*/
	/*
	 * Page2 与 Page1 间的有关Animation.
	 */
	
	//Page1 与 Page2 中间的 事件.
    public void showPageBack(final View toShow, final View toHide) {
        // toShow becomes visible immediately while toHide slides right over 500 ms.
        toShow.setVisibility(View.VISIBLE);
        toHide.clearAnimation();
        toHide.startAnimation(mNewShowAction);

        // When the slide ends, toHide is set GONE and every page2 fragment is hidden.
        mNewShowAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toHide.setVisibility(View.GONE);
                hidePage2Fragement();
            }
        });
    }

	
	public void showPage(final View toShow, final View toHide) {
		// Earlier animations are cleared so a half-run slide cannot end later and fire its own
		// hide.
		toHide.clearAnimation();
		toShow.clearAnimation();
		toShow.startAnimation(mShowAction);
		toShow.setVisibility(View.VISIBLE);
		// After the 500 ms slide, toHide is set GONE and every page1 fragment is hidden.
		mShowAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toHide.setVisibility(View.GONE);
				hidePage1Fragement();
			}
		});
	}
	
	public void showPage1(){
		// Slides page1 in over page2 with the same animation used for page2 over page1.
		showPage(mPage1, mPage2);
	}  
	
	
	/**
	 * 点击返回键执行的
	 */ 
	String strTip = "退出应用";
	String strConText;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog on the login page, on any tab page, or in page2 with no back
		// target; otherwise it returns to the current page's back fragment. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPage2CurrFragment != null && mPage2CurrFragment instanceof LoginFragment) {
				alertExit();
				return true;
			}else if (mPage1.getVisibility() == View.VISIBLE) {
				alertExit();
				return true;
			}else if(mPage2.getVisibility() == View.VISIBLE){
                if (mPage2CurrFragment == null || mPage2CurrFragment.getBackFragment() == null){
                    alertExit();
                    return true;
                }else
                {
                    // z-index 1 marks a page opened directly from a tab, such as the notice page,
                    // so Back returns to that tab in page1 rather than to another page2 fragment.
                    if (mPage2CurrFragment.getZIndex() == 1) {
                        showPage1Fragment(mPage2CurrFragment.getBackFragment());
                        return true;
                    }else{
                        showPage2BackFragment(mPage2CurrFragment.getBackFragment(),
                                mPage2CurrFragment);
                        return true;
                    }
                }

            }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	AlertDialog dialogExit = null;
	View mViewPopupExit = null;
	public void alertExit(){
		strConText = String.format("确认退出%s吗",getResources().getString(R.string.app_name));
		// The dialog is built once and reused; its texts are written only when it is first built.
		if (dialogExit == null) {
			dialogExit = new AlertDialog.Builder(FragmentMainActivity.this).create();
			// show() comes before setContentView because an AlertDialog installs its own layout
			// when first shown, which would replace a view set earlier.
			dialogExit.show();
			
			int screenWidth = DensityUtil.getScreenWidthPx(this);
			Window dialogWindow = dialogExit.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// The dialog width is 80 percent of the screen, for example 864 px on a 1080 px wide
			// screen.
			p.width = (int) (screenWidth * 0.8); // 宽度为屏幕的80%
			dialogWindow.setAttributes(p);
			mViewPopupExit = LayoutInflater.from(this).inflate(R.layout.popup_toexit, null);
			dialogExit.setContentView(mViewPopupExit);

			TextView txtTip = (TextView) mViewPopupExit.findViewById(R.id.txtTip);
			TextView txtContext = (TextView) mViewPopupExit.findViewById(R.id.txtContext);
			txtTip.setText(strTip);
			txtContext.setText(strConText);

			View btnToLogin = mViewPopupExit.findViewById(R.id.btnToBack);
			View btnCancel = mViewPopupExit.findViewById(R.id.btnCancel);
			// Confirming calls resetSharedPreferences and then leaves through
			// ApplicationController.exitSystem.
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetSharedPreferences();
					ApplicationController.exitSystem();
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// dismiss keeps the dialog object, so the next Back reopens the same dialog
					// through show().
					dialogExit.dismiss();
				}
			});
		} else {
			dialogExit.show();
		}
	}
	
	public void resetSharedPreferences(){
	}
	
	/**
	 * 切换RadioGroup上选中项时调用
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab button maps to its show method, which selects page1 fragment 0..4.
			switch (checkedId) {
				case R.id.schedule_layout: // 第1页
					showSchedule();
					break;
				case R.id.notice_layout: // 第2页
					showNotice();
					break;
				case R.id.match_layout: // 第3页
					showMatch();
					break;
				case R.id.square_layout: // 第4页
					showSquare();
					break;
				case R.id.my_layout: // 第5页
					showMy();
					break;
			}
		}
	};

    /**
     * 重新初始化MainActivit被内存回收的数据
     */
    public void reStoreApplicationController()
    {
        // Rebuilds the toast helpers after the process was reclaimed while this activity was in
        // the background.
        ToastUtil.inital();
        ToastUtilDialog.getInstance().inital();
    }

	/**
	 * 获取版本名称
	 */
	public String getVersion() {
		// Returns the app label prefix plus versionName, or a fixed unknown-version text if the
		// package lookup fails.
		String s;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			s = "智慧就业中心" + version;
		} catch (Exception e) {
			e.printStackTrace();
			s = "未知版本";
		}
		return s;
	}
	
	/**
	 * 显示第1个导航页面
	 */
	public void showWelcome(){
		// Same action as showSchedule; it is used after tabs are built and for level-1 intents.
		mRadioButton0.setChecked(true);
		mCurrShowIndex = 0;
		setChoiceItem(mCurrShowIndex);
	}
	
	/**
	 * 显示第1个导航页面
	 */
	public void showSchedule(){
		// Calling setChecked on a button that is already checked does not fire the group's
		// listener again, so calling this from the listener cannot loop.
		mRadioButton0.setChecked(true);
		mCurrShowIndex = 0;
		setChoiceItem(mCurrShowIndex);
	}

	/**
	 * 显示第2个导航页面
	 */
	public void showNotice() {
		mRadioButton1.setChecked(true);
		mCurrShowIndex = 1;
		setChoiceItem(mCurrShowIndex);
	}
	
	/**
	 * 显示第3个导航页面
	 */
	public void showMatch(){
		mRadioButton2.setChecked(true);
		mCurrShowIndex = 2;
		setChoiceItem(mCurrShowIndex);
	}

	/**
	 * 显示第4个导航页面
	 */
	public void showSquare(){
		mRadioButton3.setChecked(true);
		mCurrShowIndex = 3;
		setChoiceItem(mCurrShowIndex);
	}
	
	/**
	 * 显示第5个导航页面
	 */
	public void showMy(){
		mRadioButton4.setChecked(true);
		mCurrShowIndex = 4;
		setChoiceItem(mCurrShowIndex);
	}
	
	public void setChoiceItem(int index) {
		// The index must be below the number of built tabs; with a count of 2, only 0 and 1 are
		// valid.
		Fragment fragment = page1Fragments.get(index);
		showPage1Fragment(fragment);
	}
	
	class LocalHandler extends Handler {
		/**
		 * Sent when the icon download did not fully succeed, so the tabs are built without waiting
		 * for onPostExecute.
		 */
		public static final int MSG_HANDLE_INIT_BOTTPM_NAV = 0;   //初始化底部导航
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HANDLE_INIT_BOTTPM_NAV:
				// Runs on the main thread, where initPage1Fragments may touch views.
				initPage1Fragments();
				showWelcome();
				break;
			}
		}
	}
	
	private class GetBottomNavDataTask extends AsyncTask<String,Void,JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs on a worker thread; when the navigation version changed, the icons are
			// downloaded here before the result goes to onPostExecute.
			String loginURL = ApplicationController.SERVER_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type","getBottomNav");
			mapParams.put("appAuthToken",params[0]);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if (jsonReturn != null) {
				int nState = JsonUtil.getInt(jsonReturn,"nCode");
				if (nState == ConstantUtil.DATA_OK) {//正确返回
					JSONObject jsonReturnData = JsonUtil.getJSONOBject(jsonResult, "response");
					strNaData = jsonReturnData.toString();
                    // An equal stored version skips the download; the tabs are then built in
                    // onPostExecute.
                    strNaLocalVersion= SharedPreferencesUtil.getSharePreference(getApplicationContext(),
                            "naVersion",TAG);
                    strNetVersion = JsonUtil.getString(jsonReturnData,"version");
        			String strCount = JsonUtil.getString(jsonReturnData,"count");
        			intNaCount = Integer.parseInt(strCount);
                    if (strNaLocalVersion.equals(strNetVersion)){
                        //在导航栏没有更新的情况下,显示各个导航的页面
                    }else{
                        //更新导航,显示各个导航的页面
                        JSONArray jsonArray = JsonUtil.getJSONArray(jsonReturnData, "list");
                        naUrlList = new ArrayList<String>();
                        naCheckedUrlList = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = JsonUtil.getItemByIndex(jsonArray, i);
                            naUrlList.add(JsonUtil.getString(jsonItem, "icon"));
                            naCheckedUrlList.add(JsonUtil.getString(jsonItem, "checkedIcon"));
                        }

                        // Download failures are only printed here, so the raw result still reaches
                        // onPostExecute.
                        try {
                            toLoadNaVersion();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				}
			}
			// The raw response is returned, and onPostExecute parses it again on the main thread.
			return jsonResult;
		}
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			// With no "return" object, nothing is built and the screen keeps its current state.
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if (jsonReturn != null) {
				int nState = JsonUtil.getInt(jsonReturn,"nCode");
				if (nState == ConstantUtil.DATA_OK) {//正确返回
					JSONObject jsonReturnData = JsonUtil.getJSONOBject(jsonResult, "response");
					strNaData = jsonReturnData.toString();
                    strNaLocalVersion= SharedPreferencesUtil.getSharePreference(getApplicationContext(),
                            "naVersion",TAG);
                    strNetVersion = JsonUtil.getString(jsonReturnData,"version");
        			String strCount = JsonUtil.getString(jsonReturnData,"count");
        			intNaCount = Integer.parseInt(strCount);
                    // After a full icon download, toLoadNaVersion has already saved the new
                    // version, so the two values match here and the tabs are built. After a
                    // partial download they still differ, and the handler message builds the tabs
                    // instead.
                    if (strNaLocalVersion.equals(strNetVersion)){
                        //在导航栏没有更新的情况下,显示各个导航的页面
                        initPage1Fragments();
                        showWelcome();
                    }
				}else{
					//返回无数据
					strNaData = new JSONObject().toString();
					initPage1Fragments();
					showWelcome();
				}
			}
		}
	}
	
	public void toLoadNaVersion() throws Exception{
		boolean isLoadAllOk = true;
		// Fetches both icons for every tab; e.g. with count 2, indexes 0 and 1 are stored as
		// naImage1 and naImage2, matching the 1-based keys read by initPage1Fragments.
		for (int i = 0; i < intNaCount; i++) {
			byte[] byteImage = getImage(naUrlList.get(i));
			byte[] byteImageChecked = getImage(naCheckedUrlList.get(i));
            if (byteImage != null && byteImageChecked != null) {
				mImageService.
                        addImage(byteImage, byteImageChecked,"naImage" + (i + 1));
            }else {
                isLoadAllOk = false;
            }
		}
		// The version is saved only when every icon was stored, so a partial download is retried
		// on the next start.
		if (isLoadAllOk) {
			// 版本已保存, onPostExecute 会显示各个导航的页面
			strNaLocalVersion= strNetVersion;
			SharedPreferencesUtil.setSharePreference(getApplicationContext(),
                    "naVersion",strNaLocalVersion,TAG);
		} else {
			// This runs on the worker thread, so building the tabs is handed to mHandler to run on
			// the main thread.
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_INIT_BOTTPM_NAV);
			mHandler.sendMessageDelayed(message, 0);
		}
	}
	
	public byte[] getImage(String path) throws Exception{  
		    // Connect timeout is 5 seconds; no read timeout is set, so a slow body read is not
		    // limited here.
		    URL url = new URL(path);  
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
		    conn.setConnectTimeout(5 * 1000);  
		    conn.setRequestMethod("GET");  
		    try {
		        // getInputStream throws an IOException for HTTP error statuses, which the catch
		        // turns into a null result.
		        InputStream inStream = conn.getInputStream();//通过输入流获取图片数据  
		        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){  
		            return readStream(inStream);  
		        }  
		    } catch (IOException e) {
		        // 下载失败按未取得图片处理
		        e.printStackTrace();
		    } finally {
		        // The connection is released on every path, including after a successful read.
		        conn.disconnect();
		    }
		    return null;
	}
	
	public static byte[] readStream(InputStream inStream) throws Exception{
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	    // Copies the stream in chunks of at most 1024 bytes until read returns -1, then closes
	    // both streams.
	    byte[] buffer = new byte[1024];  
	    int len = 0;  
	    while( (len=inStream.read(buffer)) != -1){  
	        outStream.write(buffer, 0, len);  
	    }  
	    outStream.close();  
	    inStream.close();
	    return outStream.toByteArray();
	}
	
	
	class GetHeaderNavDataTask extends AsyncTask<String,Void,JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			// Fetches the school name, logo and notice URL off the main thread; the result is
			// handled on the main thread.
			String strURL = ApplicationController.SERVER_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type","getTopNav");
			mapParams.put("appAuthToken",params[0]);
			return VolleyUtil.getInstance().sendRequest(strURL,mapParams);
		}
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			// A missing "return" object is shown as a network error.
			if (jsonReturn == null) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getInstance());
			}else {
				int nState = JsonUtil.getInt(jsonReturn,"nCode");
				if (nState == ConstantUtil.DATA_OK) {//正确返回
					JSONObject jsonReturnData = JsonUtil.getJSONOBject(jsonResult, "response");
					strSchoolName = JsonUtil.getString(jsonReturnData,"schoolName");
					strLogoUrl = JsonUtil.getString(jsonReturnData,"schoolLogo");
					strNoticeUrl = JsonUtil.getString(jsonReturnData,"noticeUrl");
					//初始化资源
					initHeader();
				}else if (nState > 0) {
		            // Any other code above zero carries a server message, which is shown to the
		            // user while strInfo is logged.
		            String strErrorText  = JsonUtil.getString(jsonReturn,"strText");
		            ToastUtilDialog.getInstance().toShowMsg(strErrorText, getInstance());
		            String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
		            Log.e(TAG,strErrorInfo);
				}else {
		            // Codes of zero or below, other than the OK code, are shown as server busy.
		            ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getInstance());
				}
			}
		}
	}
	
	public void toNoticeFragment(){
		// Does nothing until the header request has set the notice URL.
		if (strNoticeUrl != null) {
			WelcomeFragment fragment = null;
			// The tab whose button is checked becomes both the fragment hidden now and the
			// fragment Back returns to.
			if (mRadioButton0.isChecked()) {
				fragment = mWelcomeFragment;
			}else if (mRadioButton1.isChecked()) {
				fragment = mSecondFragment;
			}else if (mRadioButton2.isChecked()) {
				fragment = mThirdFragment;
			}else if (mRadioButton3.isChecked()) {
				fragment = mFouthFragment;
			}else if (mRadioButton4.isChecked()) {
				fragment = mFiveFragment;
			}
			// The notice fragment is created and added to page2 once; its back fragment is set
			// only at this point.
			if (mNoticeFragment == null ) {
                mNoticeFragment = new NoticeFragment();
                mNoticeFragment.setArguments(new Bundle());       //默认创建有一个Bundle
                mNoticeFragment.setBackFragment(fragment);
                FragmentMainActivity.getInstance().addPage2Fragment(mNoticeFragment);
			}
            // z-index 1 makes Back call showPage1Fragment with the back fragment instead of
            // staying in page2.
            mNoticeFragment.setZIndex(1);
			Bundle bundle = mNoticeFragment.getArguments();
			bundle.putString("strNoticeUrl", strNoticeUrl);
			// The notice page slides in over the current tab, which is hidden 500 ms later.
			showPage2Fragment(mNoticeFragment, fragment);
		}
	}
	
	
	public String getToken(){
		return strToken;
	}
	
	/**
	 * Null until getLoginState has found a stored user.
	 */
	public HashMap<String,String> getWebExtraHeaders(){
		return extraHeaders;
	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of the newest delivery.
        setIntent(intent);
    }

    /**
     * 在前台接受到Intent
     *
     * @param intent
     */
    public void callByReceiverOnForeground(Intent intent)
    {
        // Acts only once the tabs are built; level 1 returns to the first tab, and levels 2 and 3
        // make the current tab open page_url at that level.
        if (mWelcomeFragment != null) {
            String page_lv = intent.getStringExtra("page_lv");
            String page_url = intent.getStringExtra("page_url");
            intent.removeExtra("page_lv"); // 只处理一次, 再次 onResume 时不重复跳转
            if (page_lv != null && page_url != null) {
                if (page_lv.equals("1")) {
                    showWelcome();
                }else if (page_lv.equals("2")){
                    // The cast holds because every fragment in page1Fragments is a
                    // WelcomeFragment.
                    WelcomeFragment fragment = (WelcomeFragment) page1Fragments.get(mCurrShowIndex);
                    fragment.pushToLv2Page(page_url);
                }else if (page_lv.equals("3")){
                    WelcomeFragment fragment = (WelcomeFragment) page1Fragments.get(mCurrShowIndex);
                    fragment.pushToLv3Page(page_url);
                }
            }
        }
    }
}
