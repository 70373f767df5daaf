/*
 * Process-wide application object that sets up shared services at startup and holds data that
 * screens hand to each other. onCreate fixes the startup order: it publishes the static instance,
 * installs the crash handler, creates the handler, preferences and observer table, initialises the
 * database and image cache, reads res/xml/config and finally starts the push service. The map
 * manager is created only on demand by initMapManager, and the resume, pause and finish calls do
 * nothing until then. Screens register a DataSetObserver per class name and are notified whenever
 * a new ModelResult is stored; the other result fields are plain holders with no notification.
 */
package com.jaldevex.wanjuzonghui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.DataSetObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.database.SearKeyDB;
import com.jaldevex.wanjuzonghui.protocol.result.GoodsAttrResult;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.push.PushService;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WiseSiteApplication  extends Application{
	
	private BMapManager mBMapMan;
	public  static boolean isStart = false;
	/**
	 * Maps a class name to its observer, so registering again under the same name replaces the
	 * earlier observer.
	 */
	private Hashtable<String, DataSetObserver> modelLoad;
	private ModelResult mModelResult;
	
	private boolean enablePay;
	
	/**
	 * Set in onCreate and cleared in onTerminate; getContext returns null outside that window.
	 */
	private static WiseSiteApplication instance;
	/** Held by this app alone (signature level): its receivers take only the app's own broadcasts. */
	public static final String BROADCAST_PERMISSION = "com.jaldevex.wanjuzonghui.permission.BROADCAST";
	
	public Handler mHandler;
	public SharedPreferences mPreference;
	
	private String businessPublicKey;
	/*
	 * 详细规格
	 */
	private GoodsAttrResult goodsAttrResult;
	
	 /**
	  * Callbacks from BMapManager.init: the network callback shows its toast for every error code,
	  * while the permission callback shows a toast only for code 300.
	  */
	 class MyGeneralListener implements MKGeneralListener {
	        @Override
	        public void onGetNetworkState(int iError) {
	                Toast.makeText(WiseSiteApplication.getContext().getApplicationContext(),
	                		WiseSiteApplication.getContext().getApplicationContext().getString(R.string.map_network_error),
	                		Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onGetPermissionState(int iError) {
	            if (iError == 300) 
	            	Toast.makeText(WiseSiteApplication.getContext().getApplicationContext(),
	            			WiseSiteApplication.getContext().getApplicationContext().getString(R.string.map_key_error),
	            			Toast.LENGTH_LONG).show();
	        }
	       
	    }

	public WiseSiteApplication() {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so code run during startup, including the crash handler
		// and the listener's toasts, can reach getContext.
		instance = this;
		//全局捕获异常信息
		CrashHandler crashHandler = CrashHandler.getInstance();  
        //注册crashHandler  
        crashHandler.init(getApplicationContext());
        mHandler = new Handler();
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must exist before any screen calls setOnModelReady; otherwise that call would fail on a
		// null table.
		modelLoad = new Hashtable<String, DataSetObserver>();
		
		//数据库的初始化
		SearKeyDB.initDB(this);
		//图片初始化
		ImageLoader.init(this, 0, Util.getExternDir("/wise/img/"));
		
		ImageLoader.getInstance().clearFile(2);
		//加载配置参数
		loadConfig();
		// Raised only after config is loaded, so readers of isStart can rely on enablePay and the
		// theme being set.
		isStart = true;
		//启动推送
		startService(new Intent(this, PushService.class));
	}
	
	/**
	 * Walks the pull-parser events of res/xml/config: an enablePay start tag sets the flag from
	 * its value attribute, and text read while the last start tag was theme becomes the theme.
	 * Parse and IO errors are printed, and the parser is closed in the finally block in every
	 * case.
	 */
	private void loadConfig() {
		XmlResourceParser mXmlResourceParser = getResources().getXml(R.xml.config);

		try {
			mXmlResourceParser.next();

			String elementName = null;
			int eventType = mXmlResourceParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					elementName = mXmlResourceParser.getName();
					if (elementName.equals("enablePay")) {
						// When the value attribute is absent the default true is used, so payment
						// stays enabled unless the config turns it off.
						enablePay = mXmlResourceParser.getAttributeBooleanValue(null, "value", true);
					} 
				} else if (eventType == XmlPullParser.TEXT) {
					// elementName keeps the name of the most recent start tag, so text is matched
					// to the element opened last.
					if (Util.isEmpty(elementName))
						continue;
					if (elementName.equals("theme")) {
						setWiseTheme(mXmlResourceParser.getText());
					}
				}
				mXmlResourceParser.next();
				eventType = mXmlResourceParser.getEventType();
			}

		}  catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mXmlResourceParser.close();
		}
	}
	/**
	 * Every map lifecycle call below is a no-op until initMapManager has created the manager.
	 */
	public void resumeMapMan(){
		if(mBMapMan != null){
            mBMapMan.start();
        }
	}
	public void initMapManager() {
		mBMapMan = new BMapManager(this);
		// The listener only reports errors through toasts; the manager object is kept even if init
		// reports a problem.
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
	}
	
	public void pauseMapMan() {
		if (mBMapMan != null)
			mBMapMan.stop();
	}
		
	public void finishMapMan() {
		if (mBMapMan != null)
			mBMapMan.destroy();
	}
	public BMapManager getBMapMan() {
		return mBMapMan;
	}
	
	public void setOnModelReady(String className, DataSetObserver observer){
		modelLoad.put(className, observer);
	}
	
	/*
	 * 取得ModelResult
	 */
	public ModelResult getModelResult(){
		return mModelResult;
	}
	
	/**
	 * Observers are copied into a new list before notifying, so an observer that registers or
	 * replaces entries from inside onChanged does not disturb the iteration over the Hashtable.
	 */
	public void setModelResult(ModelResult mr){
		this.mModelResult = mr;
		for (DataSetObserver observer : new java.util.ArrayList<DataSetObserver>(modelLoad.values()))
			observer.onChanged();
	}
	
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Destroys the map manager and drops the reference, so later pause or resume calls see
		// null and do nothing.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		instance = null;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public static WiseSiteApplication getContext() {
		return instance;
	}

	/**
	 * @return 取得商品详细参数
	 */
	public GoodsAttrResult getGoodsAttrResult() {
		return goodsAttrResult;
	}

	public void setGoodsAttrResult(GoodsAttrResult goodsAttrResult) {
		this.goodsAttrResult = goodsAttrResult;
	}
	public boolean isEnablePay() {
		return enablePay;
	}

	public void setEnablePay(boolean enablePay) {
		this.enablePay = enablePay;
	}
	
	private String wiseTheme;

	public String getWiseTheme() {
		return wiseTheme;
	}

	public void setWiseTheme(String wiseTheme) {
		this.wiseTheme = wiseTheme;
	}

	public String getBusinessPublicKey() {
		return businessPublicKey;
	}

	public void setBusinessPublicKey(String businessPublicKey) {
		this.businessPublicKey = businessPublicKey;
	}
	
	/**
	 * 首页数据
	 */
	private HomeResult homeResult;

	/**
	 * @return 取得首页数据
	 */
	public HomeResult getHomeResult() {
		return homeResult;
	}

	public void setHomeResult(HomeResult homeResult) {
		this.homeResult = homeResult;
	}
}
