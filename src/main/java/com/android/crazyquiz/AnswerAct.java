/*
 * Runs the timed betting quiz screen. It loads the player's profile, registering the device when
 * the server reports an error, then fetches the current question, lets the player pick an answer
 * and stake coins, and shows the previous question's result once the countdown to the draw ends.
 * Every network call goes through NetWorkUtils, whose success and failure callbacks become Message
 * codes for the single handler, so UI and preference updates happen on the main thread. A
 * one-second Timer drives two countdowns shared with the handler through fields: TIME until the
 * draw and overTimeCount until the answer window closes. The balance is mirrored in the "coins"
 * preference and in moneyCountTv, and several dialogs plus the share buttons route their clicks
 * through one listener.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.android.crazyquiz.bean.ErrorAnswerItem;
import com.android.crazyquiz.bean.ErrorItem;
import com.android.crazyquiz.bean.QuestionItem;
import com.android.crazyquiz.bean.Questions;
import com.android.crazyquiz.bean.RegistItem;
import com.android.crazyquiz.bean.ShareItem;
import com.android.crazyquiz.bean.WeiBoitem;
import com.android.crazyquiz.db.WeiboDB;
import com.android.crazyquiz.interfaces.OnDataCallBack;
import com.android.crazyquiz.util.JsonUtil;
import com.android.crazyquiz.util.NetWorkUtils;
import com.android.crazyquiz.util.Util;
import com.android.crazyquiz.util.WeiXinTools;
import com.android.crazyquiz.util.WeiboTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the network result sink (OnDataCallBack) and as the Weibo authorization listener. The
 * inner dialog classes write their buttons into this activity's fields, so the shared listener can
 * tell clicks apart by reference.
 */
public class AnswerAct extends Activity implements OnDataCallBack, WeiboAuthListener{
	
	/**
	 * The four answer buttons carry the tags A to D set in initMainViews. They can also be reached
	 * by letter through answersMap.
	 */
	Button answerBtn1,answerBtn2,answerBtn3,answerBtn4,submitBtn;
	TextView moneyTv,endTimeTv,questionTv,overTimeTv,moneyCountTv;
	Oauth2AccessToken accessToken;
	QuestionItem thisQuestion;
	/**
	 * Buttons inside dialogs are assigned by the dialog constructors, so each stays null until its
	 * dialog has been built once. The listener compares the clicked view against these fields by
	 * identity.
	 */
	Button wgroupBtn,sinaBtn,nextQuestionBtn,answerShareBtn;
	Button sureFhBtn,cancelFhBtn,surePcBtn,cancelPcBtn,helpCancelBtn,coinsSureBtn;
	Button pauseOrStart,iknowBtn;
	
	LinearLayout endLayout,overLayout;
	View emptyView;
	
	SsoHandler mSsoHandler;
	WeiBoitem weiboItem;
	
	NetWorkUtils netWorkUtil;
	WeiboDB weiboDb;
	WeiboTools weiboTools;
	IWXAPI wxApi;
	RefreshConinsReceive coinsReceiver;
	ShowAnserDialogEx anserDg;
	FanhuiDialogEx fanhuiDg;
	HelpDialogEx helpDg;
	PaichuDialogEx paichuDg;
	ShowCoinsDialogEx showCoinsDg;
	ShowFirstGuideDialogEx  firstDg;
	SharedPreferences preference;
	
	ProgressDialog dialog,loadingDialog;
	
	/**
	 * True between onResume and onPause. Many branches check it before showing dialogs or toasts,
	 * or before starting music.
	 */
	boolean action;
	MediaPlayerEx mediaPlayerEx;
	
	/**
	 * Static, so these timing values are shared by every instance of the activity. times holds the
	 * seconds to the draw as sent with the current question.
	 */
	static long openTime,serTime;
	static int times;
	/**
	 * Running draw countdown; -1 tells the next timer tick to reload it from times and to restart
	 * the answer window.
	 */
	static int TIME = -1;
	Timer timer;
	/**
	 * Request ids and handler message codes. REGIST_APP_CODE and REQUEST_MYINFO_CODE serve as
	 * both, so every value must stay distinct from the others and from the literal 8880 to 8884
	 * codes handled below.
	 */
	int REGIST_APP_CODE = 1111;
	int REQUEST_MYINFO_CODE = 1112;
	int REQUEST_MYINFO_FAILED_CODE = 11121;
	int REQUEST_QUESTION_CODE = 1113;
	int REQUEST_QUESTION_AGAIN_CODE = 11131;
	int HANDLER_SHOW_QUESTION = 1114;
	int HANDLER_CHANGE_TIME = 1116;
	int HANDLER_NOT_ANSER_IN_TIMES = 1117;
	int HANDLER_SUBMIT_QUESTION_CODE = 1118;
	int HANDLER_SUBMIT_QUESTION_FAILED = 11181;
	int HANDLER_SUBMIT_QUESTION_SUCCESSED = 11182;
	int HANDLER_TIPS_USER_ANSER_TIME = 1119;
	int HANDLER_PAICHU_ERROR_ANSWER_CODE = 1120;
	int HANDLER_PAICHU_ERROR_ANSWER_SUCCESSED = 11201;
	int HANDLER_PAICHU_ERROR_ANSWER_FAILED = 11202;
	int HANDLER_FANHUI_CODE = 1121;
	int HANDLER_FANHUI_SUCCESSED = 11211;
	int HANDLER_FANHUI_FAILED = 11212;
	int HANDLER_SHARE_GET_MONEY = 1122;
	int HANDLER_SHARE_GET_MONEY_SUCCESSED = 11221;
	int HANDLER_SHARE_GET_MONEY_FAILED = 11222;
	int HANDLER_REPEAT_GET_MYINFO_CODE = 1123;
	int HANDLER_REGIST_APP_CODE = 11111;
	
	/**
	 * Screen size in pixels from getPhoneSize, used to size dialogs. myCoins mirrors the balance
	 * last applied from a server reply.
	 */
	int width,height,myCoins;
	String selectAnswer;
	/**
	 * submitFlag locks selection and staking once a bet is sent or the answer window has run out.
	 * requestData keeps a second question request from starting while one is pending.
	 * questionIsSubmit is set only after the server accepts an answer, and it decides which result
	 * text the dialog shows.
	 */
	boolean submitFlag = false,requestData = false,questionIsSubmit = false;
	String questionId;
	
	/**
	 * The music flags tell the next timer tick or click which track to switch to. firstAnswer
	 * suppresses the previous result after a pause, and kaijiang marks that the draw countdown
	 * reached zero.
	 */
	boolean registGuide = false,startDadaMusic = false,startBackgroundMusic = true,
			startCoinsMusic = false,firstAnswer = true,kaijiang = false;
	/**
	 * While GAME_STATUS equals GAME_PAUSE, the timer cancels itself and most buttons return early.
	 */
	int GAME_PAUSE = 0,GAME_START = 1,GAME_STATUS = GAME_START;
	
	/**
	 * anserQuestionIds collects the ids of questions with a bet sent. answersMap lets a letter
	 * returned by the server disable its button. paichuMap remembers the eliminated letter per
	 * question id, so elimination is allowed once per question.
	 */
	ArrayList<String> anserQuestionIds = new ArrayList<String>();
	HashMap<String, Button> answersMap = new HashMap<String,Button>();
	HashMap<String, String> paichuMap = new HashMap<String, String>();
	/**
	 * overTime is the answer window in seconds, read from the "time" preference. overTimeCount
	 * counts it down, and -1 means the window ran out and its expiry was already handled.
	 */
	long overTime,overTimeCount;
	
	Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://203.0.113.10/quizgame");
	/** 
     * 创建点击监听事件 
     *  
     */  
    View.OnClickListener listener = new View.OnClickListener()  
    {  
        // One click handler for the dialog buttons and the answer buttons. It finds the source by
        // comparing v with the stored button fields, and any view that matches none of them is
        // treated as an answer button.
        @Override  
        public void onClick(View v)  
        {  
        	if(v == helpCancelBtn){
        		helpDg.cancel();
        	}else if(v == sinaBtn){
        		if(!Util.isNetWrokAvaible(getApplicationContext())){
    	    		Toast.makeText(AnswerAct.this, "网络不可用", Toast.LENGTH_SHORT).show();
    	    	}else{
		        	// The stored Sina token decides the path. With a token, the question and its
		        	// four options are shared at once. Without one, SSO authorization starts, and
		        	// the user has to tap again after onComplete has stored the token.
		        	weiboItem = weiboDb.queryWeibo();
		        	if(!TextUtils.isEmpty(weiboItem.getSina_token())){
		        		HashMap<String, String> map = thisQuestion.getAnswers();
			        	String content = "我在玩 @QuizDemo，我正在答这道题："+thisQuestion.getQuestion()+" A."+map.get("A")+" B."+map.get("B")+" C."+map.get("C")+" D."+map.get("D")+" 你可以跟我一起来玩，疯狂答题下载地址：http://www.quizgame.example/";
			        	weiboTools.share(content,weiboItem.getSina_token(),weiboItem.getSina_expires());
			        	helpDg.cancel();
		        	}
			        else{
			        	mSsoHandler.authorize(AnswerAct.this);
			        }
    	    	}
        	}else if(v == wgroupBtn){
        		if(!Util.isNetWrokAvaible(getApplicationContext())){
    	    		Toast.makeText(AnswerAct.this, "网络不可用", Toast.LENGTH_SHORT).show();
    	    	}else{
	        		// The WeChat API object is created and registered on first use, then reused by
	        		// both share paths.
	        		if(wxApi == null){
	        			wxApi = WXAPIFactory.createWXAPI(AnswerAct.this,"YOUR_WX_APP_ID",true);
	        			wxApi.registerApp("YOUR_WX_APP_ID");
	        		}
	        		boolean wxExist=wxApi.isWXAppInstalled(); 
					if(!wxExist){
						Toast.makeText(AnswerAct.this, "你还未安装微信版，暂不支持发送消息", Toast.LENGTH_SHORT).show();
					}else{
						// Sharing goes ahead only when the installed app reports an API level at
						// or above this fixed minimum; otherwise a toast explains why nothing was
						// sent.
						boolean support	=wxApi.getWXAppSupportAPI() >= 0x21020001;
						if(support){
				        	HashMap<String, String> map = thisQuestion.getAnswers();
				        	String content = "我在玩疯狂答题，我正在答这道题："+thisQuestion.getQuestion()+" A."+map.get("A")+" B."+map.get("B")+" C."+map.get("C")+" D."+map.get("D")+" 你可以跟我一起来玩，疯狂答题下载地址：http://www.quizgame.example/";
				        	WeiXinTools.startWxPage( content,1,wxApi);
						}else{
							Toast.makeText(AnswerAct.this, "微信版本过低，暂不支持发送消息", Toast.LENGTH_SHORT).show();
						}
						helpDg.cancel();
					}
    	    	}
        	}else if(v == surePcBtn){
        		// The confirm dialog closes in both branches. Confirming asks the server to
        		// eliminate one wrong answer, and the reply is handled under
        		// HANDLER_PAICHU_ERROR_ANSWER_CODE.
        		paichuDg.cancel();
        		if(!Util.isNetWrokAvaible(getApplicationContext())){
    	    		Toast.makeText(AnswerAct.this, "网络不可用", Toast.LENGTH_SHORT).show();
    	    	}else{
					dialog = ProgressDialog.show(AnswerAct.this, "", " 正在排除答案... ");
					String url = "http://www.quizgame.example/api/index.php?CONTROL=passwrong&DEVICE="+Util.getDeviceId(AnswerAct.this);
					netWorkUtil.requestDoGet(url, HANDLER_PAICHU_ERROR_ANSWER_CODE);
	        	}
        	}else if(v == cancelPcBtn){
        		paichuDg.cancel();
        	}else if(v == nextQuestionBtn){
        		// Leaving the result dialog clears questionIsSubmit, so the next question starts
        		// without a bet. It restarts whichever track was waiting and fetches the current
        		// question behind a loading dialog.
        		questionIsSubmit = false;
        		anserDg.cancel();
        		String musicOpen = preference.getString("music_open", "true");
    			if("true".equals(musicOpen)){
    				if(action){
    					startCoinsMusic = false;
    					if(startDadaMusic && MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
    						mediaPlayerEx.startDadaMusic();
    						startDadaMusic = false;
    					}else if(startBackgroundMusic && MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
    						mediaPlayerEx.startBackgroundMusic();
    						startBackgroundMusic = false;
    					}
    				}
    			}
        		loadingDialog = ProgressDialog.show(AnswerAct.this, "", " 正在获取题目...  ",true);
        		getCurrentQuestion();
        	}else if(v == answerShareBtn){
        		// Uses the same reset as nextQuestionBtn. Here the next question is fetched
        		// without a loading dialog while the result is shared to WeChat.
        		questionIsSubmit = false;
        		anserDg.cancel();
        		String musicOpen = preference.getString("music_open", "true");
    			if("true".equals(musicOpen)){
    				if(action){
    					startCoinsMusic = false;
    					if(startDadaMusic && MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
    						mediaPlayerEx.startDadaMusic();
    						startDadaMusic = false;
    					}else if(startBackgroundMusic && MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
    						mediaPlayerEx.startBackgroundMusic();
    						startBackgroundMusic = false;
    					}
    				}
    			}
        		
        		if(!Util.isNetWrokAvaible(getApplicationContext())){
    	    		Toast.makeText(AnswerAct.this, "网络不可用", Toast.LENGTH_SHORT).show();
    	    	}else{
    	    		requestQuestionByShare();
    	    		if(wxApi == null){
	        			wxApi = WXAPIFactory.createWXAPI(AnswerAct.this,"YOUR_WX_APP_ID",true);
	        			wxApi.registerApp("YOUR_WX_APP_ID");
	        		}
	        		boolean wxExist=wxApi.isWXAppInstalled(); 
					if(!wxExist){
						Toast.makeText(AnswerAct.this, "你还未安装微信版，暂不支持发送消息", Toast.LENGTH_SHORT).show();
					}else{
						boolean support	=wxApi.getWXAppSupportAPI() >= 0x21020001;
						if(support){
				        	HashMap<String, String> map = thisQuestion.getAnswers();
				        	// These tags are set by ShowAnserDialogEx: wx_group_txt is "true" only
				        	// after a correct answer, and money holds the coins won. A wrong or
				        	// unanswered question therefore turns the message into a request for
				        	// help instead of a boast.
				        	String flag = (String) v.getTag(R.string.wx_group_txt);
				        	int coins = (Integer) v.getTag(R.string.money);
				        	String msg = "这道题我答对了，赢了"+coins+"个金币";
				        	if("false".equals(flag)){
				        		msg = "跪求这道题的答案";
				        	}
				        	String content = "我在玩疯狂答题，"+msg+"："+thisQuestion.getQuestion()+" A."+map.get("A")+" B."+map.get("B")+" C."+map.get("C")+" D."+map.get("D")+" 快来跟我一起来玩吧，疯狂答题下载地址：http://www.quizgame.example/";
				        	WeiXinTools.startWxPage( content,1,wxApi);
						}else{
							Toast.makeText(AnswerAct.this, "微信版本过低，暂不支持发送消息", Toast.LENGTH_SHORT).show();
						}
					}
    	    	}
        	}else if(v == cancelFhBtn){
        		fanhuiDg.cancel();
        	}else if(v == sureFhBtn){
        		// Confirming the timeout dialog pays coins to reopen answering.
        		// HANDLER_FANHUI_SUCCESSED clears submitFlag when the server returns a usable
        		// balance.
        		fanhuiDg.cancel();
        		if(!Util.isNetWrokAvaible(getApplicationContext())){
    	    		Toast.makeText(AnswerAct.this, "网络不可用", Toast.LENGTH_SHORT).show();
    	    	}else{
    	    		dialog = ProgressDialog.show(AnswerAct.this, "", " 扣除金币中... ");
        			String url = "http://www.quizgame.example/api/index.php?CONTROL=goBack&DEVICE="+Util.getDeviceId(AnswerAct.this);
        			netWorkUtil.requestDoGet(url, HANDLER_FANHUI_CODE);
    	    	}
        	}else if(v == coinsSureBtn){
        		showCoinsDg.cancel();
        		// After the registration coin notice is confirmed, the first-use guide dialog
        		// follows.
        		if(registGuide){
        			showFirstGuide();
        		}
        	}else if(v == iknowBtn){
        		firstDg.cancel();
        	}else{
        		// Answer buttons are ignored while paused or after submitting. Tapping the
        		// selected button deselects it and empties selectAnswer. Tapping another button
        		// clears the rest first, so at most one stays selected, and selectAnswer becomes
        		// its letter tag.
        		if(GAME_STATUS == GAME_PAUSE || submitFlag){
            		return;
            	}
            	if(v.isSelected()){
                	selectAnswer = "";
            		v.setSelected(false);
            	}else{
                	clickInitState();
            		v.setSelected(true);
                	selectAnswer = (String) v.getTag();
            	}
            	
        	}
            
              
        }  
    };  
	        
	  
	/**
	 * Runs on the main thread and carries out the UI and preference updates that the network
	 * callbacks and the timer thread request by message code.
	 */
	Handler handler = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Successful first registration: the server profile and the regist flag are saved,
			// then the question is fetched. While in front, the welcome coins dialog opens with
			// registGuide set, so the guide follows it.
			if(what == REGIST_APP_CODE){
				RegistItem item = (RegistItem) msg.obj;
				preference.edit().putBoolean("regist", true)
						.putString("id", item.getId())
						.putInt("coins", item.getGold_coins())
						.putLong("time", item.getTimeOfper())
						.putInt("share_count", item.getShareCountPerDay())
						.putInt("firstLogin", item.getLoginFirstCoins())
						.putInt("loginCoins", item.getLoginCoins())
						.putInt("shareCoins", item.getShareCoins())
						.putInt("inviteCoins", item.getInviteCoins())
						.commit();
				getCurrentQuestion();
				myCoins = item.getGold_coins();
				moneyCountTv.setText(String.valueOf(item.getGold_coins()));
				if(action){
					registGuide = true;
					String message = getString(R.string.regist_tips,item.getGold_coins());
					showSendCoinsTips(message);
				}
			}else if(what == REQUEST_MYINFO_CODE){
				// Profile loaded: the same preference fields apart from regist are refreshed, then
				// the question is fetched. A welcome tip appears only when the server reports a
				// non-zero first-login bonus, and it quotes getLoginCoins.
				RegistItem item = (RegistItem) msg.obj;
				preference.edit().putString("id", item.getId())
				.putInt("coins", item.getGold_coins())
				.putLong("time", item.getTimeOfper())
				.putInt("share_count", item.getShareCountPerDay())
				.putInt("firstLogin", item.getLoginFirstCoins())
				.putInt("loginCoins", item.getLoginCoins())
				.putInt("shareCoins", item.getShareCoins())
				.putInt("inviteCoins", item.getInviteCoins())
				.commit();
				myCoins = item.getGold_coins();
				moneyCountTv.setText(String.valueOf(item.getGold_coins()));
				getCurrentQuestion();
				if(action){
					if(item.getLoginFirstCoins() != 0){
						String message = getString(R.string.first_login_tips,item.getLoginCoins());
						showSendCoinsTips(message);
					}
				}
			}else if(what == REQUEST_MYINFO_FAILED_CODE){
				loadingDialog.cancel();
				Toast.makeText(AnswerAct.this, "获取信息失败，请重新进入应用！", Toast.LENGTH_SHORT).show();
			}else if(what == HANDLER_SHOW_QUESTION){
				// A question arrived. The answer window is re-read from preferences each time, and
				// nothing is displayed while paused.
				if(loadingDialog != null){
					loadingDialog.cancel();
				}
				submitBtn.setEnabled(true);
				overTime = preference.getLong("time", 0);
				Questions question = (Questions) msg.obj;
				QuestionItem preQ = question.getPreQuestion();
				thisQuestion = question.getThisQuestion();
				
				if(GAME_STATUS != GAME_PAUSE){
					// After a draw, the previous question's result is shown unless a pause has set
					// firstAnswer since, or the screen is in back with no accepted bet. If a
					// result dialog is already open, the early return also skips displaying the
					// new question.
					if(!firstAnswer){
						if(kaijiang){
							kaijiang = false;
							if(anserDg !=null && anserDg.isShowing()){
								return;
							}
							 if(action || (!action && questionIsSubmit)){
								// The balance after the draw comes from preQ.getAllCoins and
								// overwrites the field, the label and the preference.
								anserQuestionIds.remove(preQ.getId());
		            			myCoins = preQ.getAllCoins();
		            			moneyCountTv.setText(String.valueOf(preQ.getAllCoins()));
		            			anserDg = new ShowAnserDialogEx(AnswerAct.this,Util.px2dip(AnswerAct.this, width-10), 280, R.layout.show_answer_dialog, R.style.help_dialog_style,preQ);
				        		anserDg.show();
				        		preference.edit().putInt("coins", preQ.getAllCoins()).commit();
		            		}
						}
					}
					initQuestion(thisQuestion);
				}
			}else if(what == REQUEST_QUESTION_AGAIN_CODE){
				getCurrentQuestion();
			}else if(what == HANDLER_CHANGE_TIME){
				// Once the answer window is over, only the draw countdown is shown, formatted by
				// formatSeconds.
				endLayout.setVisibility(View.VISIBLE);
				overLayout.setVisibility(View.GONE);
				endTimeTv.setText(formatSeconds(TIME));
			}else if(what == HANDLER_NOT_ANSER_IN_TIMES){
				// Answer window expired: submitting is disabled. While in front, the
				// pay-to-continue dialog is offered; it is built once and reused.
				submitBtn.setEnabled(false);
				if(action){
					Toast.makeText(AnswerAct.this, "您未在 "+overTime+" 秒时间内答题", Toast.LENGTH_SHORT).show();
					if(fanhuiDg == null){
						fanhuiDg = new FanhuiDialogEx(AnswerAct.this, Util.px2dip(AnswerAct.this, width-10), 220, R.layout.fanhui_dialog, R.style.help_dialog_style);
					}
					fanhuiDg.show();
				}
			}else if(what == HANDLER_SUBMIT_QUESTION_SUCCESSED){
				Toast.makeText(AnswerAct.this, "提交成功！", Toast.LENGTH_SHORT).show();
			}else if(what == HANDLER_SUBMIT_QUESTION_FAILED){
				// Failed or rejected submission: the stake still shown in moneyTv is added back to
				// the balance that submitBtn$Click reduced, and the question is unlocked. Example:
				// a stored 60 after a 30 stake becomes 90.
				int coins = preference.getInt("coins", 0) + Integer.parseInt(moneyTv.getText().toString());
				preference.edit().putInt("coins", coins).commit();
				moneyCountTv.setText(coins+"");
				anserQuestionIds.remove(questionId);
				submitFlag = false;
				submitBtn.setEnabled(true);
				Toast.makeText(AnswerAct.this, "提交答案失败，请再次提交！", Toast.LENGTH_SHORT).show();
			}else if(what == HANDLER_TIPS_USER_ANSER_TIME){
				// While answering, a single number is shown: the smaller of the draw countdown and
				// the remaining window. With TIME 45 and 20 seconds left it shows 20; with TIME 5
				// it shows 5.
				endLayout.setVisibility(View.GONE);
				overLayout.setVisibility(View.VISIBLE);
				int time = (Integer) msg.obj;
				if(time < overTimeCount){
					overTimeTv.setText(String.valueOf(time));
				}else{
					overTimeTv.setText(String.valueOf(overTimeCount));
				}
			}else if(what == 8884){
				Toast.makeText(AnswerAct.this, "授权成功,请再次点击“新浪微博”按钮分享到微博！", Toast.LENGTH_SHORT).show();
				// Authorization finished: the token, expiry and uid are placed on the shared Weibo
				// instance and saved in WeiboDB, which sinaBtn reads on the next tap.
				Bundle values = (Bundle)msg.obj;
		        String token = values.getString("access_token");
		        String expires_in = values.getString("expires_in");
		        String uid = values.getString("uid");
				accessToken = new Oauth2AccessToken(token, expires_in);
		        accessToken.setUid(uid);
		        Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://203.0.113.10/quizgame").accessToken = accessToken;
		        weiboDb.addWeibo(uid, token, expires_in, "sina");
		        
			}else if(what == 8880){
				// Share in progress: a cancelable progress dialog is stored in dialog, and code
				// 8881 cancels it.
				dialog = ProgressDialog.show(AnswerAct.this, "", "  正在分享...  ", true, true);
				
			}else if(what == 8882){
				// Share finished: the reward request is sent only while the daily share_count is
				// above zero. The toast quotes the shareCoins amount before the server has
				// answered.
				int count = preference.getInt("share_count", 0);
				if(count > 0){
					shareGetMoney();
					int coins = preference.getInt("shareCoins", 10);
					Toast.makeText(AnswerAct.this, "分享成功,获得"+coins+"个金币！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AnswerAct.this, "分享成功！", Toast.LENGTH_SHORT).show();
				}
			}else if(what == 8883){
				// Expired token: authorization restarts through the SSO handler.
				Toast.makeText(AnswerAct.this, "授权过期，请重新授权！", Toast.LENGTH_SHORT).show();
				mSsoHandler.authorize(AnswerAct.this);
			}else if(what == 8881){
				dialog.cancel();
			}else if(what == HANDLER_PAICHU_ERROR_ANSWER_SUCCESSED){
				dialog.cancel();
				String result = (String) msg.obj;
				// The elimination reply is checked for a server error first. On success the new
				// balance is stored, and the returned letter's button is disabled and recorded for
				// this question.
				ErrorItem ei = JsonUtil.checkError(result);
				if(!ei.isResult()){
					Toast.makeText(AnswerAct.this, ei.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}else{
					ErrorAnswerItem item = JsonUtil.parsePaichuErrorAnswer(result);
					preference.edit().putInt("coins", item.getAllMoney()).commit();
					answersMap.get(item.getErrorAnser()).setEnabled(false);
					moneyCountTv.setText(String.valueOf(item.getAllMoney()));
					paichuMap.put(questionId, item.getErrorAnser());
					Toast.makeText(AnswerAct.this, "排除答案成功", Toast.LENGTH_SHORT).show();
				}
			}else if(what == HANDLER_PAICHU_ERROR_ANSWER_FAILED){
				dialog.cancel();
				Toast.makeText(AnswerAct.this, "排除答案失败", Toast.LENGTH_SHORT).show();
			}else if(what == HANDLER_FANHUI_SUCCESSED){
				dialog.cancel();
				String result = (String) msg.obj;
				ErrorItem ei = JsonUtil.checkError(result);
				if(!ei.isResult()){
					Toast.makeText(AnswerAct.this, ei.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}else{
					// A balance of -1 from parseMyCoins leaves answering locked and the balance
					// unchanged. Any other value unlocks submitting and replaces the stored
					// balance.
					int coins = JsonUtil.parseMyCoins(result);
					if(coins != -1){
						submitFlag = false;
						submitBtn.setEnabled(true);
						preference.edit().putInt("coins", coins).commit();
						moneyCountTv.setText(coins+"");
					}
					Toast.makeText(AnswerAct.this, "扣除金币成功，请继续答题", Toast.LENGTH_SHORT).show();
				}
			}else if(what == HANDLER_FANHUI_FAILED){
				dialog.cancel();
				Toast.makeText(AnswerAct.this, "扣除金币失败", Toast.LENGTH_SHORT).show();
			}else if(what == HANDLER_SHARE_GET_MONEY_SUCCESSED){
				String result = (String) msg.obj;
				// The share reward is applied only when both the error check and the share result
				// report success. It updates the balance and the remaining share count.
				ErrorItem errorItem = JsonUtil.checkError(result);
				if(errorItem.isResult()){
					ShareItem item = JsonUtil.parseShareGetMoney(result);
					if(item.isResult()){
						preference.edit().putInt("coins", item.getMoney())
										.putInt("share_count", item.getCount()).commit();
						moneyCountTv.setText(String.valueOf(item.getMoney()));
					}
				}
			}else if(what == HANDLER_SHARE_GET_MONEY_FAILED){
			}else if(what == HANDLER_REGIST_APP_CODE){
				// The profile request came back with a server error, so the device is registered
				// instead.
				registApp();
			}else if(what == HANDLER_REPEAT_GET_MYINFO_CODE){
				// The server refused registration, so the profile is requested again with a fresh
				// loading dialog.
				loadingDialog.cancel();
				getMyInfo();
			}
		}
		    	
    };
	
	/**
	 * The order of calls matters. The screen size is needed by later dialogs, and initMainViews
	 * must create preference and netWorkUtil before getMyInfo and receiveMessage use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPhoneSize();
		setContentView(R.layout.activity_answer);
		initMainViews();
		
		getMyInfo();
		receiveMessage();
		if(Util.isNetWrokAvaible(this)){
			AppConnect.getInstance(this).initAdInfo();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// action is cleared first, so timer ticks and later messages stop treating the screen as
		// in front. When music is on, the draw music gives way to background music.
		action = false;
		MobclickAgent.onPause(this); 
		String musicOpen = preference.getString("music_open", "true");
		if("true".equals(musicOpen) && MediaPlayerEx.isAppOnForeground(this)){
			mediaPlayerEx.pauseDadaMusic();
			mediaPlayerEx.startBackgroundMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The saved balance is shown again. If a question is still open for answering, the flags
		// are set so the draw music restarts on the next timer tick.
		action = true;
		int coins = preference.getInt("coins", 0);
		if(coins >= 0){
			moneyCountTv.setText(String.valueOf(coins));
			if(!submitFlag && overTimeCount != 0){
				String musicOpen = preference.getString("music_open", "true");
    			if("true".equals(musicOpen)){
    				if(action){
    					startDadaMusic = true;
    					startBackgroundMusic = false;
    				}
    			}
    		}
			if(!Util.isNetWrokAvaible(this)){
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Updates the balance label from a REFRESH_COINS broadcast and ignores a zero or missing coins
	 * extra. Only the label changes; the preference and myCoins stay as they are.
	 */
	class RefreshConinsReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.android.crazyquiz.REFRESH_COINS".equals(intent.getAction())){
				int coins = intent.getIntExtra("coins", 0);
				if(coins != 0){
					moneyCountTv.setText(String.valueOf(coins));
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it posts no more messages after the activity is destroyed.
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * Stores the display size in pixels; dialogs derive their width from width.
	 */
	public void getPhoneSize(){
		DisplayMetrics outMetrics = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		width =  outMetrics.widthPixels;
		height =  outMetrics.heightPixels;
	}
	
	/**
	 * Binds the views and tags the answer buttons with their letters, then creates the helpers.
	 * NetWorkUtils receives this activity as its callback, and WeiboTools receives the handler.
	 */
	public void initMainViews(){
		answerBtn1 = (Button) findViewById(R.id.answer1Btn);
		answerBtn2 = (Button) findViewById(R.id.answer2Btn);
		answerBtn3 = (Button) findViewById(R.id.answer3Btn);
		answerBtn4 = (Button) findViewById(R.id.answer4Btn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		moneyTv = (TextView) findViewById(R.id.moneyTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		questionTv = (TextView) findViewById(R.id.questionTv);
		moneyCountTv = (TextView) findViewById(R.id.moneyCountTv);
		overTimeTv = (TextView) findViewById(R.id.overTimeTv);
		
		endLayout = (LinearLayout) findViewById(R.id.endLayout);
		overLayout = (LinearLayout) findViewById(R.id.overLayout);
		pauseOrStart = (Button) findViewById(R.id.pauseOrStartBtn);
		
		emptyView = findViewById(R.id.emptyView);
		
		answerBtn1.setOnClickListener(listener);
		answerBtn2.setOnClickListener(listener);
		answerBtn3.setOnClickListener(listener);
		answerBtn4.setOnClickListener(listener);
		
		answerBtn1.setTag("A");
		answerBtn2.setTag("B");
		answerBtn3.setTag("C");
		answerBtn4.setTag("D");
		
		answersMap.put("A", answerBtn1);
		answersMap.put("B", answerBtn2);
		answersMap.put("C", answerBtn3);
		answersMap.put("D", answerBtn4);
		
		weiboDb = new WeiboDB(this);
		weiboItem = weiboDb.queryWeibo();
		weiboTools = new WeiboTools(this, handler);
		netWorkUtil = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
		mediaPlayerEx = MediaPlayerEx.getInsance(this);
	}
	
	/**
	 * An empty question text shows the empty view and leaves the timer state alone. Otherwise the
	 * buttons are reset and the stake goes back to 10. times is loaded and TIME is set to -1, so
	 * the next tick restarts both countdowns. Finally the request and submit locks are cleared.
	 */
	public void initQuestion(QuestionItem item){
		if(TextUtils.isEmpty(item.getQuestion())){
			TextView emptyTv = (TextView) findViewById(R.id.emptyTv);
			emptyTv.setText("取不到题目，请稍后再试。");
			emptyView.setVisibility(View.VISIBLE);
		}else{
			initState();
			questionId = item.getId();
			HashMap<String, String> answer = item.getAnswers();
			questionTv.setText(item.getQuestion());
			moneyTv.setText("10");
			answerBtn1.setText(answer.get("A"));
			answerBtn2.setText(answer.get("B"));
			answerBtn3.setText(answer.get("C"));
			answerBtn4.setText(answer.get("D"));
			times = item.getCountDown();
			serTime = item.getServTime();
			openTime = item.getOpenTime();
			TIME = -1;
			overTimeCount = overTime;
			startTimer();
			requestData = false;
			submitFlag = false;
			
		}
	}
	/**
	 * A single timer exists at a time: a new one is made only while the field is null, which holds
	 * at first and after a pause has cancelled it. The task runs on the timer's thread every 1000
	 * ms after a 10 ms delay. It reaches the UI only through handler messages, but it reads and
	 * writes fields that the main thread also uses.
	 */
	private void startTimer(){
		if(timer == null){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The countdown freezes while a result dialog is open.
					if(anserDg !=null && anserDg.isShowing()){
	    				return;
					}
					if(GAME_STATUS == GAME_PAUSE){
						timer.cancel();
						timer = null;
						mediaPlayerEx.stopMusic();
						return;
					}
					// First tick for a new question: both countdowns are reloaded and the draw
					// music is armed.
					if(TIME == -1){
						TIME = times;
						overTimeCount = overTime;
						startDadaMusic = true;
    					startBackgroundMusic = false;
					}
					// Draw reached: a question request is posted, which brings the result with it.
					// TIME is not decremented here, so later ticks repeat this until initQuestion
					// sets TIME back to -1, while requestData holds back duplicate requests.
					if(TIME == 0){
						kaijiang = true;	//开奖了
						Message msg = handler.obtainMessage(HANDLER_TIPS_USER_ANSER_TIME,TIME);
						handler.sendMessage(msg);
						handler.sendEmptyMessage(REQUEST_QUESTION_AGAIN_CODE);
						firstAnswer = false;
						
						startDadaMusic = true;
    					startBackgroundMusic = false;
    					return;
					}
					
					// After a bet, or once the window is spent, only the draw countdown runs. The
					// window reaching zero is handled once: overTimeCount becomes -1, submitting
					// is locked and the timeout message is posted.
					if(submitFlag || overTimeCount == 0){
						if(overTimeCount == 0){
							overTimeCount = -1;
							submitFlag = true;
							startDadaMusic = false;
	    					startBackgroundMusic = true;
							handler.sendEmptyMessage(HANDLER_NOT_ANSER_IN_TIMES);
						}
						
	    		    	String musicOpen = preference.getString("music_open", "true");
	    			    if("true".equals(musicOpen)){
	    			    	if(!startCoinsMusic){
	    			    		if(startBackgroundMusic){
	    			    			if(MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
	    			    				mediaPlayerEx.pauseDadaMusic();
	    			    				mediaPlayerEx.startBackgroundMusic();
	    			    				startBackgroundMusic = false;
	    			    			}
	    			    		}
	    			    	}
	    			    }
	    			    
						handler.sendEmptyMessage(HANDLER_CHANGE_TIME);
						TIME -- ;
					}else{
						// Still answering: the draw music plays while in front, and both
						// countdowns drop by one. Example: times 60 and overTime 20 leave TIME 40
						// and overTimeCount 0 after 20 ticks, so the next tick takes the timeout
						// branch.
						String musicOpen = preference.getString("music_open", "true");
		    			if("true".equals(musicOpen) && action){
		    				if(!startCoinsMusic){
		    					if(startDadaMusic){
		    						if(MediaPlayerEx.isAppOnForeground(AnswerAct.this)){
		    							mediaPlayerEx.pauseBackgroundMusic();
		    							mediaPlayerEx.startDadaMusic();
		    							startDadaMusic = false;
		    						}
						    	}
		    				}
		    			}
						Message msg = handler.obtainMessage(HANDLER_TIPS_USER_ANSER_TIME,TIME);
						handler.sendMessage(msg);
						TIME -- ;
						overTimeCount --;
					}
				}
			}, 10,1000);
		}
		
	}
	
	/**
	 * Shows the loading dialog and requests the profile. The reply comes back under
	 * REQUEST_MYINFO_CODE, which falls back to registration when the server reports an error.
	 */
	private void getMyInfo() {
		loadingDialog = ProgressDialog.show(AnswerAct.this, "", " 正在获取题目...  ", true);
		String url = "http://www.quizgame.example/api/index.php?CONTROL=myInformation&DEVICE="+Util.getDeviceId(AnswerAct.this);
		netWorkUtil.requestDoGet(url, REQUEST_MYINFO_CODE);
	}
	
	/**
	 * WAPS_UDID uses the device id, or the MAC address when the device id is empty, while DEVICE
	 * always carries the device id.
	 */
	private void registApp() {
		String str = Util.getDeviceId(this);
		if(TextUtils.isEmpty(str)){
			str = Util.getMacAddress(this);
		}
		String url = "http://www.quizgame.example/api/index.php?CONTROL=first&DEVICE="+Util.getDeviceId(AnswerAct.this)+"&OS=android&WAPS_UDID="+str;
		netWorkUtil.requestDoGet(url,REGIST_APP_CODE);
	}
	/**
	 * Does nothing while a question request is pending; initQuestion or a failed request clears
	 * requestData. A loading dialog is shown only in front, and only when one exists but is
	 * hidden. Offline, any loading dialog is closed and no retry is scheduled.
	 */
	private void getCurrentQuestion() {
		if(Util.isNetWrokAvaible(this)){
			if(!requestData){
				requestData = true;
				if(action){
					if(loadingDialog != null && !loadingDialog.isShowing()){
						loadingDialog = ProgressDialog.show(AnswerAct.this, "", " 正在准备开奖...  ", true);
					}
				}
				String url = "http://www.quizgame.example/api/index.php?CONTROL=getThisQuestion&DEVICE="+Util.getDeviceId(AnswerAct.this);
				netWorkUtil.requestDoGet(url, REQUEST_QUESTION_CODE);
				Log.i("789", url);
			}
			
		}else if(loadingDialog != null){
			loadingDialog.cancel();
		}
	}
	
	/**
	 * Sends the same request as getCurrentQuestion without any dialog; it is used while the share
	 * screen opens.
	 */
	private void requestQuestionByShare(){
		if(Util.isNetWrokAvaible(this)){
			if(!requestData){
				requestData = true;
				String url = "http://www.quizgame.example/api/index.php?CONTROL=getThisQuestion&DEVICE="+Util.getDeviceId(AnswerAct.this);
				netWorkUtil.requestDoGet(url, REQUEST_QUESTION_CODE);
			}
			
		}
	} 
	
	/**
	 * Claims the share reward. The reply updates the balance and share count under
	 * HANDLER_SHARE_GET_MONEY_SUCCESSED.
	 */
	private void shareGetMoney(){
		String url = "http://www.quizgame.example/api/index.php?CONTROL=fenxiang&DEVICE="+Util.getDeviceId(AnswerAct.this);
		netWorkUtil.requestDoGet(url, HANDLER_SHARE_GET_MONEY);
	}
	
	/**
	 * Opens the coin purchase screen, but only when the network is available.
	 */
	public void moneyBtn$Click(View view){
		if(!Util.isNetWrokAvaible(this)){
    		Toast.makeText(this, "网络连接异常，请检查后重新进入！", Toast.LENGTH_SHORT).show();
    	}else{
    		Intent intent = new Intent(this,BuyMoneyActivity.class);
    		startActivity(intent);
        }
	}
	
	/**
	 * Lowers the stake by 10, with 10 as the floor. It is locked while paused or after submitting.
	 */
	public void subBtn$Click(View view){
		if(GAME_STATUS == GAME_PAUSE || submitFlag){
    		return;
    	}
		if("10".equals(moneyTv.getText().toString())){
			Toast.makeText(this, "至少押10个金币", Toast.LENGTH_SHORT).show();
		}else{
			int money = Integer.parseInt(moneyTv.getText().toString());
			money -= 10;
			moneyTv.setText(String.valueOf(money));
		}
		
	}
	
	/**
	 * Raises the stake by 10 unless that would exceed the stored balance. Example: a balance of 35
	 * and a stake of 30 would give 40, which is refused.
	 */
	public void addBtn$Click(View view){
		if(GAME_STATUS == GAME_PAUSE || submitFlag){
    		return;
    	}
		int coins = preference.getInt("coins", 0);
		int tmoney = Integer.parseInt(moneyTv.getText().toString());
		tmoney+=10;
		if(tmoney > coins){
			Toast.makeText(this, "金币不足", Toast.LENGTH_SHORT).show();
		}else{
			moneyTv.setText(String.valueOf(tmoney));
		}
	}
	
	/**
	 * Submitting needs a selected letter, a stored balance of at least 10 and a network. The stake
	 * is deducted before the server answers, and HANDLER_SUBMIT_QUESTION_FAILED adds it back if
	 * the request fails or is rejected.
	 */
	public void submitBtn$Click(View view){
		if(GAME_STATUS == GAME_PAUSE){
			return;
		}
		// Set before any check, so even a refused tap lets the next draw show the result dialog.
		firstAnswer = false;
		if(!submitFlag){
			if(TextUtils.isEmpty(selectAnswer)){
				Toast.makeText(this, "请选择一个答案", Toast.LENGTH_SHORT).show();
			}else{
				int allCoins = preference.getInt("coins", 0);
				if(allCoins < 10){
					Toast.makeText(this, "金币不足", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this,BuyMoneyActivity.class);
					startActivity(intent);
				}else{
					if(!Util.isNetWrokAvaible(this)){
						Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
					}else{
						String musicOpen = preference.getString("music_open", "true");
		    			if("true".equals(musicOpen)){
		    				if(action){
		    					startDadaMusic = false;
		    					startBackgroundMusic = true;
		    					mediaPlayerEx.pauseDadaMusic();
		    					mediaPlayerEx.startBackgroundMusic();
		    				}
		    			}
		    			
			    		int coins = Integer.parseInt(moneyTv.getText().toString());
			    		preference.edit().putInt("coins", allCoins-coins).commit();
			    		moneyCountTv.setText(allCoins-coins+"");
						submitFlag = true;
						anserQuestionIds.add(questionId);
						String url = "http://www.quizgame.example/api/index.php?CONTROL=answer&DEVICE="+Util.getDeviceId(AnswerAct.this)
									+"&ID="+questionId+"&MONEY="+coins+"&CHOSE="+selectAnswer;
						netWorkUtil.requestDoGet(url, HANDLER_SUBMIT_QUESTION_CODE);
						submitBtn.setEnabled(false);
					}
				}
			}
		}
	}
	
	/**
	 * A new help dialog is built on every tap, so the share count text is current. The SSO handler
	 * is created once and used by sinaBtn.
	 */
	public void helpBtn$Click(View view){
		helpDg = new HelpDialogEx(this, Util.px2dip(this, width-10), 290, R.layout.help_dialog, R.style.help_dialog_style);
		if(mSsoHandler == null){
            mSsoHandler = new SsoHandler(this, mWeibo);
        }
		helpDg.show();
	}
	
	/**
	 * Elimination is refused while paused, after the answer window has expired, after a bet has
	 * been accepted, or once this question has had a letter eliminated.
	 */
	public void paichuBtn$Click(View view){
		if(GAME_STATUS == GAME_PAUSE){
			return;
		}
		if(overTimeCount == -1){
			Toast.makeText(this, "等待答案揭晓期间无法排除", Toast.LENGTH_SHORT).show();
			return;
		}
		if(questionIsSubmit){
			Toast.makeText(this, "等待答案揭晓期间无法排除", Toast.LENGTH_SHORT).show();
			return;
		}
		if(paichuMap.containsKey(questionId) && !TextUtils.isEmpty(paichuMap.get(questionId))){
			Toast.makeText(this, "亲，同一道题只能排除一次哦！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(paichuDg == null){
			paichuDg = new PaichuDialogEx(this, Util.px2dip(this, width-10), 220, R.layout.paichu_dialog, R.style.help_dialog_style);
		}
		paichuDg.show();
	}
	
	/**
	 * Toggles pause. Pausing sets firstAnswer so the next load shows no stale result, and the
	 * timer cancels itself on its next tick. Resuming fetches the current question, which starts a
	 * new timer. Neither works once a bet has been accepted.
	 */
	public void fanhuiBtn$Click(View view){
		if(questionIsSubmit){
			Toast.makeText(this, "已经投币了，暂停功能暂不能使用", Toast.LENGTH_SHORT).show();
		}else{
			if(GAME_STATUS == GAME_START){
				firstAnswer = true;
				GAME_STATUS = GAME_PAUSE;
				pauseOrStart.setSelected(true);
				pauseOrStart.setText(R.string.startTxt);
				AppConnect.getInstance(this).showPopAd(this);
			}else if(GAME_STATUS == GAME_PAUSE){
				GAME_STATUS = GAME_START;
				pauseOrStart.setSelected(false);
				pauseOrStart.setText(R.string.pauseTxt);
				loadingDialog = ProgressDialog.show(AnswerAct.this, "", " 正在重新获取题目...  ", true);
	    		getCurrentQuestion();
			}
		}
		
	}
	
	
	/**
	 * Formats seconds as minutes and seconds, leaving out minutes below 60. Examples: 125 gives
	 * "2分5秒", 45 gives "45秒", 0 gives "0秒".
	 */
	private String formatSeconds(int sec){
		int min = sec/60;
		int second = sec%60;
		String s = min+"";
		String secs = second+"秒";
		String mins = "";
		if(min>0){
			mins = s+"分";
		}
		return mins+secs;
	}
	
	/**
	 * Share dialog showing the remaining rewarded shares, with defaults 3 and 10 when the
	 * preferences are absent. Its buttons go to the shared listener. Width and height arrive in
	 * dp-like units and are multiplied by the display density to set the window size in pixels.
	 */
	class HelpDialogEx extends Dialog{

		public HelpDialogEx(Context context, int width, int height,int layout,int style) {
			super(context, style);
			
			View contentView = getLayoutInflater().inflate(layout, null);
			TextView useCountTv = (TextView) contentView.findViewById(R.id.use_countTv);
			sinaBtn = (Button) contentView.findViewById(R.id.sinaBtn);
			wgroupBtn = (Button) contentView.findViewById(R.id.wgroupBtn);
			helpCancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
			int count = preference.getInt("share_count", 3);
			int shareMoney = preference.getInt("shareCoins", 10);
			String message = "您今天还有"+count+"次分享送"+shareMoney+"个金币的机会";
			useCountTv.setText(message);
			sinaBtn.setOnClickListener(listener);
			wgroupBtn.setOnClickListener(listener);
			helpCancelBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);	//设置对话框的宽度高度
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}
	
	/**
	 * Pay-to-continue dialog shown after the answer window expires. Its buttons go through the
	 * shared listener.
	 */
	class FanhuiDialogEx extends Dialog{

		public FanhuiDialogEx(Context context, int width, int height,int layout,int style) {
			super(context, style);
			
			View contentView = getLayoutInflater().inflate(layout, null);
			sureFhBtn = (Button) contentView.findViewById(R.id.fanhuiSure);
			cancelFhBtn = (Button) contentView.findViewById(R.id.fanhuiCancel);
			sureFhBtn.setOnClickListener(listener);
			cancelFhBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);	//设置对话框的宽度高度
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}
	
	/**
	 * Confirmation dialog for eliminating one wrong answer; it is built once and reused.
	 */
	class PaichuDialogEx extends Dialog{

		public PaichuDialogEx(Context context, int width, int height,int layout,int style) {
			super(context, style);
			
			View contentView = getLayoutInflater().inflate(layout, null);
			surePcBtn = (Button) contentView.findViewById(R.id.paichuSure);
			cancelPcBtn = (Button) contentView.findViewById(R.id.paichuCancel);
			surePcBtn.setOnClickListener(listener);
			cancelPcBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);	//设置对话框的宽度高度
			params.height = (int) (height * density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}
	
	/**
	 * Result dialog for the previous question. It starts the coin sound, then picks one of three
	 * texts: not answered when no bet was accepted, won when the correct letter equals
	 * selectAnswer, lost otherwise. Afterwards selectAnswer is cleared.
	 */
	class ShowAnserDialogEx extends Dialog{

		public ShowAnserDialogEx(Context context, int width, int height,int layout,int style,QuestionItem item) {
			super(context, style);
			String musicOpen = preference.getString("music_open", "true");
			if("true".equals(musicOpen)){
    			startCoinsMusic = true;
    			mediaPlayerEx.pauseBackgroundMusic();
				mediaPlayerEx.pauseDadaMusic();
				mediaPlayerEx.startCoinMusic();
				mediaPlayerEx.getCoinsPlayerInstance().setOnCompletionListener(onCompletionListener);
			}
			View contentView = getLayoutInflater().inflate(layout, null);
			TextView questionIntroTv = (TextView) contentView.findViewById(R.id.questionIntroTv);
			TextView gbAnswer = (TextView) contentView.findViewById(R.id.gbanserTv);
			answerShareBtn = (Button) contentView.findViewById(R.id.shareBtn);
			nextQuestionBtn = (Button) contentView.findViewById(R.id.nextQuestionBtn);
			String answer = item.getCorrectAnswer();
			StringBuffer sbf = new StringBuffer();
			// The coin change appears as a positive number in both the win and the loss text.
			int getCoins = Math.abs(item.getGiveCoins());
			if(!questionIsSubmit){
				gbAnswer.setText("您没有回答这道题");
				sbf.append(item.getQuestion()).append("\n\n")
				.append("这道题有").append(item.getAnserNumber())
				.append("人回答，其中有").append(item.getTrueNumber())
				.append("个人答对，有").append(item.getFalseNumber())
				.append("个人答错， ").append("您没有回答这道题。");
				answerShareBtn.setText(R.string.help_answer);
				
				answerShareBtn.setTag(R.string.wx_group_txt,"false");
				questionIntroTv.setText(sbf.toString());
			}else if(answer.equals(selectAnswer)){
				gbAnswer.setText("恭喜您答对了！");
				sbf.append(item.getQuestion()).append(" 您的答案："+selectAnswer+". ").append(item.getAnswers().get(selectAnswer)).append("\n\n")
					.append("这道题有").append(item.getAnserNumber())
					.append("人回答，其中有").append(item.getTrueNumber())
					.append("个人答对，有").append(item.getFalseNumber())
					.append("个人答错， ").append("您赢了").append(getCoins).append("金币！");
				answerShareBtn.setText(R.string.xuanyao);
				answerShareBtn.setTag(R.string.wx_group_txt,"true");
				questionIntroTv.setText(sbf.toString());
			}else{
				gbAnswer.setText("很遗憾您答错了！");
				// The loss text is HTML, so the question and answer strings are escaped with
				// htmlEncode before being mixed with markup. The purchase link is made clickable
				// through LinkMovementMethod.
				sbf.append(TextUtils.htmlEncode(String.valueOf(item.getQuestion()))).append(" 您的答案："+TextUtils.htmlEncode(String.valueOf(selectAnswer))+". ").append(TextUtils.htmlEncode(String.valueOf(item.getAnswers().get(selectAnswer)))).append("<br><br>")
				.append("这道题有").append(item.getAnserNumber())
				.append("人回答，其中有").append(item.getTrueNumber())
				.append("个人答对，有").append(item.getFalseNumber())
				.append("个人答错， ").append("您输了").append(getCoins).append("金币！")
				.append("<br><br>").append("<font color='-65536'><a href='crazyquiz.buy.money://buymoneyactivity' style='text-decoration:none'>想要更多金币？</a></font> ");
				answerShareBtn.setText(R.string.help_answer);
				answerShareBtn.setTag(R.string.wx_group_txt,"false");
				questionIntroTv.setText(Html.fromHtml(sbf.toString()));
				questionIntroTv.getPaint().setUnderlineText(false);
				questionIntroTv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// When shown while the screen is not in front, the dialog offers only a confirm
			// button.
			if(!action){
				answerShareBtn.setVisibility(View.GONE);
				nextQuestionBtn.setText(R.string.sure);
			}
			selectAnswer = "";
			// The listener reads this tag to quote the coins won in the WeChat message.
			answerShareBtn.setTag(R.string.money, getCoins);
			
			answerShareBtn.setOnClickListener(listener);
			nextQuestionBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			
			float density = getDensity(context);
			// Only the width is set from the arguments; the height argument plays no part here.
			params.width = (int) (width * density);	//设置对话框的宽度
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}
	

	/**
	 * Clears selection only on enabled buttons, so an eliminated, disabled button keeps its state.
	 */
	private void clickInitState(){
		if(answerBtn1.isEnabled()){
			answerBtn1.setSelected(false);
			answerBtn1.setEnabled(true);
		}
		if(answerBtn2.isEnabled()){
			answerBtn2.setSelected(false);
			answerBtn2.setEnabled(true);
		}
		if(answerBtn3.isEnabled()){
			answerBtn3.setSelected(false);
			answerBtn3.setEnabled(true);
		}
		if(answerBtn4.isEnabled()){
			answerBtn4.setSelected(false);
			answerBtn4.setEnabled(true);
		}
	}
	
	/**
	 * Full reset for a new question: clears every selection and re-enables any button disabled by
	 * elimination.
	 */
	private void initState(){
		answerBtn1.setSelected(false);
		answerBtn2.setSelected(false);
		answerBtn3.setSelected(false);
		answerBtn4.setSelected(false);
		answerBtn1.setEnabled(true);
		answerBtn2.setEnabled(true);
		answerBtn3.setEnabled(true);
		answerBtn4.setEnabled(true);
	}
	
	/**
	 * The coin notice dialog is built once with the first message, and later calls reuse it along
	 * with its text.
	 */
	private void showSendCoinsTips(String msg){
		if(showCoinsDg == null){
			showCoinsDg = new ShowCoinsDialogEx(AnswerAct.this, Util.px2dip(AnswerAct.this, width-10),210, R.layout.show_coins_dialog, R.style.help_dialog_style,msg);
        }
		showCoinsDg.show();
	}
	
	/**
	 * Guide dialog that follows the registration coin notice; it is built once.
	 */
	private void showFirstGuide(){
		if(firstDg == null){
			firstDg = new ShowFirstGuideDialogEx(AnswerAct.this, Util.px2dip(AnswerAct.this, width-10),210, R.layout.firstguide_dialog, R.style.help_dialog_style);
        }
		firstDg.show();
	}
	
	/**
	 * Coin notice dialog whose message is fixed at construction; its width is scaled like the
	 * other dialogs.
	 */
	class ShowCoinsDialogEx extends Dialog{

		public ShowCoinsDialogEx(Context context, int width, int height,int layout,int style,String message) {
			super(context, style);
			
			View contentView = getLayoutInflater().inflate(layout, null);
			TextView msgTipsTv = (TextView) contentView.findViewById(R.id.showCoinsTipsTv);
			coinsSureBtn = (Button) contentView.findViewById(R.id.coinsSureBtn);
			msgTipsTv.setText(message);
			coinsSureBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);	//设置对话框的宽度
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}
	
	class ShowFirstGuideDialogEx extends Dialog{

		public ShowFirstGuideDialogEx(Context context, int width, int height,int layout,int style) {
			super(context, style);
			
			View contentView = getLayoutInflater().inflate(layout, null);
			iknowBtn = (Button) contentView.findViewById(R.id.iknowBtn);
			iknowBtn.setOnClickListener(listener);
			
			setContentView(contentView);
			Window window = getWindow(); //得到对话框
			WindowManager.LayoutParams params = window.getAttributes();
			float density = getDensity(context);
			params.width = (int) (width * density);	//设置对话框的宽度
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
	}

	/**
	 * Turns NetWorkUtils replies into handler messages, parsing first where a result object is
	 * needed. An error on registration or profile leads to the other request, which forms a
	 * profile, register, profile sequence. A rejected answer is treated as a failed submission.
	 */
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId == REGIST_APP_CODE){
			ErrorItem ei = JsonUtil.checkError(result);
        	 if(!ei.isResult()){
        		 preference.edit().putBoolean("regist", true).commit();
        		 handler.sendEmptyMessage(HANDLER_REPEAT_GET_MYINFO_CODE);
        		 return;
        	 }
        	 RegistItem item = JsonUtil.parseRegist(result);
        	 Message msg = handler.obtainMessage(REGIST_APP_CODE,item);
        	 handler.sendMessage(msg);
		}else if(callBackId == REQUEST_MYINFO_CODE){
			ErrorItem error = JsonUtil.checkError(result);
			if(!error.isResult()){
				handler.sendEmptyMessage(HANDLER_REGIST_APP_CODE);
				return;
			}
			RegistItem item = JsonUtil.parseRegist(result);
	       	Message msg = handler.obtainMessage(REQUEST_MYINFO_CODE,item);
	       	handler.sendMessage(msg);
		}else if(callBackId == REQUEST_QUESTION_CODE){
			Questions question = JsonUtil.parseQuestion(result);
        	Message msg =  handler.obtainMessage(HANDLER_SHOW_QUESTION, question);
        	handler.sendMessage(msg);
		}else if(callBackId == HANDLER_SUBMIT_QUESTION_CODE){
			ErrorItem ei = JsonUtil.checkError(result);
        	 if(!ei.isResult()){
        		 handler.sendEmptyMessage(HANDLER_SUBMIT_QUESTION_FAILED);
        		 return;
        	 }
        	 // Set here before the message reaches the main thread. It selects the won or lost
        	 // text and blocks pause and elimination.
        	 questionIsSubmit = true;
        	 handler.sendEmptyMessage(HANDLER_SUBMIT_QUESTION_SUCCESSED);
		}else if(callBackId == HANDLER_PAICHU_ERROR_ANSWER_CODE){
			Message msg = handler.obtainMessage(HANDLER_PAICHU_ERROR_ANSWER_SUCCESSED, result);
	    	handler.sendMessage(msg);
		}else if(callBackId == HANDLER_FANHUI_CODE){
			Message msg = handler.obtainMessage(HANDLER_FANHUI_SUCCESSED, result);
	    	handler.sendMessage(msg);
		}else if(callBackId == HANDLER_SHARE_GET_MONEY){
			Message msg = handler.obtainMessage(HANDLER_SHARE_GET_MONEY_SUCCESSED, result);
	    	handler.sendMessage(msg);
		}
		
		
	}
	/**
	 * Network failures map to failure messages. A failed question request clears both locks and
	 * retries at once through REQUEST_QUESTION_AGAIN_CODE.
	 */
	@Override
	public void onCallbackFailed(int callBackId) {
		if(callBackId == REGIST_APP_CODE){
			handler.sendEmptyMessage(REQUEST_MYINFO_FAILED_CODE);
		}else if(callBackId == REQUEST_MYINFO_CODE){
			handler.sendEmptyMessage(REQUEST_MYINFO_FAILED_CODE);
		}else if(callBackId == REQUEST_QUESTION_CODE){
			requestData = false;
			submitFlag = false;
			handler.sendEmptyMessage(REQUEST_QUESTION_AGAIN_CODE);
		}else if(callBackId == HANDLER_SUBMIT_QUESTION_CODE){
			handler.sendEmptyMessage(HANDLER_SUBMIT_QUESTION_FAILED);
		}else if(callBackId == HANDLER_PAICHU_ERROR_ANSWER_CODE){
			handler.sendEmptyMessage(HANDLER_PAICHU_ERROR_ANSWER_FAILED);
		}else if(callBackId == HANDLER_FANHUI_CODE){
			handler.sendEmptyMessage(HANDLER_FANHUI_FAILED);
		}else if(callBackId == HANDLER_SHARE_GET_MONEY){
			handler.sendEmptyMessage(HANDLER_SHARE_GET_MONEY_FAILED);
		}
	}

	/**
	 * Forwards the Sina SSO result to the handler created in helpBtn$Click and ignores other
	 * results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.SINA_SSO_CALLBACK_REQUESTCODE) {
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Passes the authorization values to the handler as code 8884, so storage and the toast run on
	 * the main thread. Null values are dropped.
	 */
	@Override
	public void onComplete(Bundle values) {  
        if (values != null) {  
            Message msg = handler.obtainMessage(8884,values);  
            handler.sendMessage(msg);  
        }  
    }

	@Override
	public void onWeiboException(WeiboException e) {
		
	}

	@Override
	public void onError(WeiboDialogError e) {
		
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * Schedules a repeating broadcast for message notifications, first after FIRST_TIME and then
	 * every ALARM_TIME. This happens only when online and when the notify_open preference is
	 * "true".
	 */
	private void receiveMessage() {
		if(Util.isNetWrokAvaible(this)){
			String notifyOpen = preference.getString("notify_open", "true");
			if("true".equals(notifyOpen)){
				AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent intent = new Intent("com.intent.action.crazy.MESSAGE_NOTIFY");
				PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, 0);
				manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FIRST_TIME, ALARM_TIME, operation);
			}
		}
	}
	
	/**
	 * Values in milliseconds: 5*60*1000 is five minutes between alarms, and 2*60*1000 is two
	 * minutes before the first.
	 */
	int ALARM_TIME = 5*60*1000;
	int FIRST_TIME = 2*60*1000;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Attached to the coin sound player in ShowAnserDialogEx; it only logs the end of playback.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("Answer","==========金币播放结束==========");
		}
	};


	
}
