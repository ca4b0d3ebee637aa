/*
 * Runs a sync for the current user in the background, posting Globals.tpyId and Globals.m_date to
 * the given URL and storing the reply in the local database and shared lists. serverFetch repeats
 * the request while it returns null, at most five times. A reply must be a JSON array whose first
 * object holds each section as a string of JSON, and each section is handled only when that string
 * is non-empty. The new m_date is taken from "timestamp" only inside the mytopics section.
 * onPostExecute shows a success or no-connection toast, when showToast is set, according to the
 * internet flag.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync extends AsyncTask< Void, Void, Void >{
	
	String url;
	String result;
	/**
	 * Set true once a request returns non-null, and reset to false if that reply cannot be parsed;
	 * onPostExecute reads it.
	 */
	Boolean internet = false;
	/**
	 * Counts request attempts. An AsyncTask instance executes only once, so each sync starts from
	 * 0.
	 */
	int iteration = 0;
	private Activity context;
	DBHelper db;
	boolean showToast = false;
	
	/**
	 * One map is reused for every attempt; put overwrites the same two keys each time.
	 */
	Map<String,String> params = new HashMap<String, String>();
	
	
	public ServerSync( Activity context,String URL, boolean showToast ) {
		this.context = context;
		this.url = URL;
		// The context must be an Activity because toast and the topic rebuild both post work
		// through runOnUiThread.
		db = DBHelper.getInstance(context);
		this.showToast = showToast;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground( Void... voids ) {
		
		serverFetch();
		return null;
	}
	
	@Override
	protected void onPostExecute( Void aVoid ) {
		// A false flag covers both five null replies and a reply that failed to parse.
		if ( !internet ) {
			if ( showToast ) {
				toast("لا يوجد اتصال بالانترنت");
			}
		} else {
			if ( showToast ) {
				toast("تم تحديث المعلومات بنجاح");
			}
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from doInBackground; catch blocks in serverFetch
	 * call it.
	 */
	public void toast(final String message){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public void serverFetch() {
		try {
			// retry up to five times until the server answers
			while (internet==false && iteration < 5) {
				params.put("tpyid",""+ Globals.tpyId);
				params.put("m_date",Globals.m_date);
				// A null result counts as a failed attempt. The loop asks again at once, with no
				// pause, until iteration reaches 5.
				String jsonStr = RequestHandler.request(url, params);
	
	
				DataBase.getInstance(context).getTpyById(Globals.tpyId).getState();
	
	
				iteration++;
				if (jsonStr != null) {
					internet = true;
					try {
						// Each getString below throws JSONException if its key is absent. That
						// ends the whole sync as a failure, but sections already written to the
						// database stay written.
						JSONArray arrays = new JSONArray(jsonStr);
						JSONObject object = arrays.getJSONObject(0);
			
						// Each message is inserted inside its own try, so one bad entry shows a
						// toast ending in "3" and the loop carries on with the next.
						if(!object.getString("messages").equals("")){
							JSONArray jsonArray = new JSONArray(object.getString("messages"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								try {
									db.insert_message(jsonObject.getInt("id"),
											Globals.tpyId,
											jsonObject.getString("text"),
											jsonObject.getInt("personid"),
											jsonObject.getString("fullName"),
											jsonObject.getString("classname"),
											jsonObject.getInt("seen"),
											jsonObject.getInt("staff"),
											jsonObject.getString("date"),
											jsonObject.getInt("isdeleted"));
								} catch (Exception ex) {
									toast(ex.toString()+ "3");
								}
					
							}
						}
			
						if(!object.getString("contacts").equals("")){
							JSONArray jsonArray = new JSONArray(object.getString("contacts"));
				
							// For the current tpyId, contacts go through clearContacts, then the
							// inserts, then deleteOldContacts, in that order. An empty array still
							// runs both calls.
							db.clearContacts(Globals.tpyId);
				
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									try {
										db.insert_contact(jsonObject.getInt("id"),jsonObject.getString("fullName"),jsonObject.getString("classname"),jsonObject.getString("link"),0);
									} catch (Exception ex) {
										toast(ex.toString()+ "3");
									}
								}
							}
				
							db.deleteOldContacts(Globals.tpyId);
				
						}
			
						if(!object.getString("notificationtopics").equals("")){
							// The array is copied to a final variable so the Runnable can read it.
							// The shared topic lists are rebuilt on the UI thread while this
							// background loop continues, and a null context leaves them unchanged.
							final JSONArray finalJsonArray = new JSONArray(object.getString("notificationtopics"));
				
							if ( context != null ) {
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Topics placeholder = new Topics();
										SharedData.topiclist1.clear();
										SharedData.topiclist2.clear();
							
										// When at least one topic arrives, both lists begin with
										// the same placeholder object, so real topics start at
										// index 1. An empty array leaves both lists empty.
										if (finalJsonArray.length() > 0) {
											placeholder.title = "أختر الصف";
											placeholder.topicname = "تجربة";
											SharedData.topiclist1.add(placeholder);
											SharedData.topiclist2.add(placeholder);
										}
										for (int i = 0; i < finalJsonArray.length(); i++) {
											try {
												JSONObject topicJson = finalJsonArray.getJSONObject(i);
									
												Topics topics = new Topics();
									
												topics.topicid = topicJson.getInt("topicid");
												topics.title = topicJson.getString("title");
												topics.topicname = topicJson.getString("topicname");
										
												// A type of 1 goes to topiclist1; any other value
												// goes to topiclist2.
												if (topicJson.getInt("type") == 1) {
													SharedData.topiclist1.add(topics);
												} else {
													SharedData.topiclist2.add(topics);
												}
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
				
						}
			
						if(!object.getString("incomenotifications").equals("")){
							JSONArray jsonArray = new JSONArray(object.getString("incomenotifications"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								try {
									// Both the sender's tpyid from the JSON and the local
									// Globals.tpyId are stored.
									db.insert_incomenotifications(jsonObject.getInt("id"),
											jsonObject.getInt("tpyid"),
											Globals.tpyId,
											jsonObject.getString("title"),
											jsonObject.getString("message"),
											jsonObject.getString("destination"),
											jsonObject.getString("aliasname"),
											jsonObject.getString("date"),
											jsonObject.getInt("isdeleted"),
											jsonObject.getInt("imagenumber") );
								} catch (Exception ex) {
									toast(ex.toString()+ "1");
								}
							}
						}
			
						if(!object.getString("outcomenotifications").equals("")){
							JSONArray jsonArray = new JSONArray(object.getString("outcomenotifications"));
				
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								try {
									// The name stored for outgoing notifications is
									// SharedData.teachername, not a value from the reply.
									db.insert_outcomenotifications(jsonObject.getInt("id"),
											Globals.tpyId,
											jsonObject.getString("title"),
											jsonObject.getString("message"),
											jsonObject.getString("destination"),
											SharedData.teachername,
											jsonObject.getString("type"),
											jsonObject.getString("date"),
											jsonObject.getInt("isdeleted"),
											jsonObject.getInt("imagenumber"));
								} catch (Exception ex) {
									toast(ex.toString()+ "2");
								}
							}
				
						}
			
			
						if(!object.getString("mytopics").equals("")){
							JSONArray jsonArray = new JSONArray(object.getString("mytopics"));
				
							// Topics for this tpyId go through clearMyTopic, then a subscribe and
							// insert for each entry, then unsubMyTopic, in that order. If
							// subscribeToTopic throws, that entry's insert is skipped.
							db.clearMyTopic(Globals.tpyId);
				
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								try {
									FirebaseMessaging.getInstance().subscribeToTopic(jsonObject.getString("topic"));
									db.insert_mytopics(jsonObject.getInt("topicid"),Globals.tpyId,jsonObject.getString("topic"));
								} catch (Exception ex) {
									toast(ex.toString()+ "2");
								}
							}
				
							db.unsubMyTopic(Globals.tpyId);
				
				
							// The timestamp is saved both in Globals and through DataBase, so the
							// next request sends it as m_date.
							if(!object.getString("timestamp").equals("")){
								JSONArray jsonArray2 = new JSONArray(object.getString("timestamp"));
								JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
					
								Globals.m_date = jsonObject2.getString("timestamp");
								DataBase.getInstance(context).setMDate(Globals.tpyId, jsonObject2.getString("timestamp"));
							}
						}
			
						
					} catch (JSONException e) {
						e.printStackTrace();
						// a reply that cannot be read is no update: the failure toast is shown
						internet = false;
						break;
					}
				}
	
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
	

}
