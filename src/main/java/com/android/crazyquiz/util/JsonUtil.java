/*
 * Turns JSON text from the server into the app's bean objects, string maps and lists. Most parsers
 * start from an empty result and copy each known key only when it is present. On a JSONException
 * they print or drop it and return whatever was filled before it, so callers get a partly filled
 * or empty result instead of an exception. parseQuestion hands each nested question object to
 * parseQuestionItem, and parseShopData hands the list to parseShopItem.
 */
package com.android.crazyquiz.util;

import com.android.crazyquiz.bean.BuyCoinsItem;
import com.android.crazyquiz.bean.ErrorAnswerItem;
import com.android.crazyquiz.bean.ErrorItem;
import com.android.crazyquiz.bean.QuestionItem;
import com.android.crazyquiz.bean.Questions;
import com.android.crazyquiz.bean.RegistItem;
import com.android.crazyquiz.bean.ShareItem;
import com.android.crazyquiz.bean.ShopItem;
import com.android.crazyquiz.bean.ShopList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** 推送信息解析 **/
	public static HashMap<String, String> parseNotifyMessage(String resultContent) {
		// The map keys are renames of the JSON keys: RESULT becomes result and NOTICE becomes
		// message. Values are read with getString, so a number or boolean arrives as its text.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("RESULT")) {
				map.put("result", jo.getString("RESULT"));
			}
			if (jo.has("NOTICE")) {
				map.put("message", jo.getString("NOTICE"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static HashMap<String, String> parseBuyGoodsResult(String resultContent) {
		// ALL_MONEY is stored under money. A key that is absent from the JSON is absent from the
		// map, so get returns null for it.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("RESULT")) {
				map.put("result", jo.getString("RESULT"));
			}
			if (jo.has("ALL_MONEY")) {
				map.put("money", jo.getString("ALL_MONEY"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/** 解析商品信息 **/
	public static ShopList parseShopData(String resultContent) {
		// count is read before list. A count that isn't an integer throws, which skips list and
		// returns an object with neither field set.
		ShopList shopList = new ShopList();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("count")) {
				shopList.setCount(jo.getInt("count"));
			}
			if(jo.has("list")){
				// The whole answer is passed on, and parseShopItem reads its "list" array, as
				// it does for the first page.
				ArrayList<ShopItem> list = parseShopItem(resultContent);
				shopList.setList(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopList;
	}

	/** 商品解析 **/
	public static ArrayList<ShopItem> parseShopItem(String resultContent) {
		// If an element fails, for example an entry that isn't an object or an ID that isn't an
		// integer, the loop ends and the list keeps only the items added before it.
		ArrayList<ShopItem> list = new ArrayList<ShopItem>();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("list")) {
				JSONArray array = jo.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						ShopItem item = new ShopItem();
						JSONObject obj = array.getJSONObject(i);
						if (obj.has("ID")) {
							item.setId(obj.getInt("ID"));
						}
						if (obj.has("NAME")) {
							item.setName(obj.getString("NAME"));
						}
						if (obj.has("EXCHANGE")) {
							item.setExchange(obj.getString("EXCHANGE"));
						}
						if (obj.has("STATUS")) {
							item.setStatus(obj.getString("STATUS"));
						}
						if (obj.has("INTRO")) {
							item.setIntro(obj.getString("INTRO"));
						}
						if(obj.has("IMG_URL")){
							item.setImgUrl(obj.getString("IMG_URL"));
						}
						list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**分享获取金币信息解析**/
	public static ShareItem parseShareGetMoney(String resultContent){
		// getBoolean throws for a RESULT that is neither a boolean nor the text true or false.
		// count and ALL_MONEY are then left as the constructor set them.
		ShareItem share = new ShareItem();
		try {
			JSONObject obj = new JSONObject(resultContent);
			if(obj.has("RESULT")){
				share.setResult(obj.getBoolean("RESULT"));
			}
			if(obj.has("count")){
				share.setCount(obj.getInt("count"));
			}
			if(obj.has("ALL_MONEY")){
				share.setMoney(obj.getInt("ALL_MONEY"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return share;
	}
	
	/**我的账户信息解析**/
	//return allMoney; -1为解析异常
	public static int parseMyCoins(String result){
		// Returns ALL_MONEY, or -1 both when that key is missing and when the text isn't valid
		// JSON.
		try {
			JSONObject jo = new JSONObject(result);
			if(jo.has("ALL_MONEY")){
				return jo.getInt("ALL_MONEY");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	public static ErrorItem checkError(String resultContent){
		// Here a JSONException is dropped without a stack trace. Fields not reached keep the
		// values ErrorItem's constructor gave them.
		ErrorItem errorItem = new ErrorItem();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if(jo.has("RESULT")){
				errorItem.setResult(jo.getBoolean("RESULT"));
			}
			if(jo.has("ERROR_CODE")){
				errorItem.setErrorCode(jo.getInt("ERROR_CODE"));
			}
			if(jo.has("MESSAGE")){
				errorItem.setErrorMsg(jo.getString("MESSAGE"));
			}
			
		} catch (JSONException e) {}
		return errorItem;
	}
	
	public static RegistItem parseRegist(String resultContent) {
		// ID is read as text even when the JSON holds a number. TIMEOFPER is read as a long, and
		// the coin and count fields as ints.
		RegistItem item = new RegistItem();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("ID")) {
				item.setId(jo.getString("ID"));
			}
			if (jo.has("GOLD_COINS")) {
				item.setGold_coins(jo.getInt("GOLD_COINS") );
			}
			if (jo.has("TIMEOFPER")) {
				item.setTimeOfper(jo.getLong("TIMEOFPER") );
			}
			if (jo.has("shareCountPerDay")) {
				item.setShareCountPerDay(jo.getInt("shareCountPerDay")  );
			}
			if (jo.has("LOGIN_COINS")) {
				item.setLoginFirstCoins(jo.getInt("LOGIN_COINS")  );
			}
			if (jo.has("SHARE_GOLD_COINS")) {
				item.setShareCoins(jo.getInt("SHARE_GOLD_COINS")  );
			}
			if (jo.has("LOGIN_GOLD_COINS")) {
				item.setLoginCoins(jo.getInt("LOGIN_GOLD_COINS")  );
			}
			if (jo.has("INVITE_GOLD_COINS")) {
				item.setInviteCoins(jo.getInt("INVITE_GOLD_COINS")  );
			}
			 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * 解析题目
	 **/
	public static QuestionItem parseQuestionItem(JSONObject jo){
		// Takes an object that has already been parsed, and catches any Exception silently.
		// ANSWERS needs all four keys A to D. If one is missing, getString throws, setAnswers is
		// never called, and every later field is skipped.
		QuestionItem item = new QuestionItem();
		try {
			if (jo.has("ID")) {
				item.setId(jo.getString("ID"));
			}
			if (jo.has("QUESTION")) {
				item.setQuestion(jo.getString("QUESTION"));
			}
			if (jo.has("ANSWERS")) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject answers = jo.getJSONObject("ANSWERS");
				map.put("A", answers.getString("A"));
				map.put("B", answers.getString("B"));
				map.put("C", answers.getString("C"));
				map.put("D", answers.getString("D"));
				item.setAnswers(map);
			}
			if (jo.has("CORRECT_ANSWER")) {
				item.setCorrectAnswer(jo.getString("CORRECT_ANSWER"));
			}
			if (jo.has("OPEN_TIME")) {
				item.setOpenTime(jo.getLong("OPEN_TIME"));
			}
			if (jo.has("ALL_MONEY")) {
				item.setAllCoins(jo.getInt("ALL_MONEY"));
			}
			if (jo.has("SERVER_TIME")) {
				item.setServTime(jo.getLong("SERVER_TIME"));
			}
			if (jo.has("COUNT_DOWN")) {
				item.setCountDown(jo.getInt("COUNT_DOWN"));
			}
			if (jo.has("GIVE_COINS")) {
				item.setGiveCoins(jo.getInt("GIVE_COINS"));
			}
			if (jo.has("ANSWER_NUMBER")) {
				item.setAnserNumber(jo.getInt("ANSWER_NUMBER"));
			}
			if (jo.has("TRUE_NUMBER")) {
				item.setTrueNumber(jo.getInt("TRUE_NUMBER"));
			}
			if (jo.has("FALSE_NUMBER")) {
				item.setFalseNumber(jo.getInt("FALSE_NUMBER"));
			}
		} catch (Exception e) {
		}
		return item;
	}
	
	/** 解析今日题目 **/
	public static Questions parseQuestion(String resultContent) {
		// preQuestion and thisQuestion are both optional, and a missing one leaves its field
		// unset. Failures inside a question object stop in parseQuestionItem and don't reach this
		// catch.
		Questions questions = new Questions();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("preQuestion")) {
				JSONObject pre = jo.getJSONObject("preQuestion");
				QuestionItem preQuestion = parseQuestionItem(pre);
				questions.setPreQuestion(preQuestion);
			}
			if (jo.has("thisQuestion")) {
				JSONObject curent = jo.getJSONObject("thisQuestion");
				QuestionItem thisQuestion = parseQuestionItem(curent);
				questions.setThisQuestion(thisQuestion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questions;
	}

	/** 解析排除错误答案 **/
	public static ErrorAnswerItem parsePaichuErrorAnswer(String resultContent) {
		// WRONGANSWER is kept as text and ALL_MONEY as an int. A bad ALL_MONEY leaves only the
		// wrong answer set.
		ErrorAnswerItem item = new ErrorAnswerItem();
		try {
			JSONObject jo = new JSONObject(resultContent);
			if (jo.has("WRONGANSWER")) {
				item.setErrorAnser(jo.getString("WRONGANSWER"));
			}
			if (jo.has("ALL_MONEY")) {
				item.setAllMoney(jo.getInt("ALL_MONEY"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public static HashMap<String, String> parseBuyCoins(String result) {
		// This response carries the balance under ALL_COINS, not under the ALL_MONEY key the other
		// parsers read.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("RESULT")) {
				map.put("result", jo.getString("RESULT"));
			}
			if (jo.has("GIVE_COINS")) {
				map.put("give_coins", jo.getString("GIVE_COINS"));
			}
			if (jo.has("ALL_COINS")) {
				map.put("all_coins", jo.getString("ALL_COINS"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	public static ArrayList<BuyCoinsItem> parseBuyCoinsList(String result){
		// MONEY and GOLD_COINS are kept as text. If list isn't an array, getJSONArray throws and
		// the result is an empty list. A bad element keeps only the items added before it.
		ArrayList<BuyCoinsItem> list = new ArrayList<BuyCoinsItem>();
		try {
			JSONObject jo = new JSONObject(result);
			if(jo.has("list")){
				JSONArray array = jo.getJSONArray("list");
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.getJSONObject(i);
					BuyCoinsItem item=new BuyCoinsItem();
					if(obj.has("ID")){
						item.setId(obj.getString("ID"));
					}
					if(obj.has("MONEY")){
						item.setMoney(obj.getString("MONEY"));
					}
					if(obj.has("GOLD_COINS")){
						item.setCoins(obj.getString("GOLD_COINS"));
					}
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
