/*
 * Lists a category's records, or search results, through list.html in a WebView, and opens
 * MH_ChMHDetail when an entry is tapped. The intent extras give a category index, the search-mode
 * flag "ss" and a starting search text. LoadListData loads the page, then serializes
 * MH_ChMH.nameList or Constant.FindList into the static datas JSON on a worker thread. After a
 * delay it posts back to showList, which calls list() in the page. Page links return through
 * shouldOverrideUrlLoading as either a load-more request or an encoded JSON object with an id. The
 * two search methods query Constant.database, refill a shared list and reload.
 */
package com.app.chmedicinehealth.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.chmedicinehealth.MainActivity;
import com.app.chmedicinehealth.R;
import com.app.chmedicinehealth.node.FindItemNode;
import com.app.chmedicinehealth.tool.Constant;
import com.app.chmedicinehealth.util.Progress;

import org.json.JSONException;
import org.json.JSONObject;

public class MH_ChMHList extends MainActivity implements View.OnTouchListener{
	
	private WebView mWebView;
	private int showMore = 1;
	/**
	 * i is where LoadListData resumes. The two query methods and the load-more link reset it to 0,
	 * because each load hands the page the whole list.
	 */
	private int i=0,number = 0;
	/**
	 * click lets one page link through per render. It is cleared on use and on pause, and set
	 * again by showList and onResume.
	 */
	private boolean click = true,showfind=false;
	private Button  ssButton;
	private EditText eText;
	private RelativeLayout searchBar;
	private String like="",name;
	/**
	 * Static, so it is shared by every instance. The worker thread writes it, and showList reads
	 * it on the UI thread.
	 */
	public static String datas = "";
	private int id=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		setContentView(R.layout.main);
		
		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		// id is a category index: it picks the title from Constant.Rstr and is the tid filter in
		// searchCategory.
		id=b.getInt("id");
		
		// When true, the search bar starts open holding the name text, searches go to searchAll
		// over the whole table, and the list and detail screen both use Constant.FindList.
		showfind=b.getBoolean("ss");
		
		name =b.getString("name");
		
		
		eText = findViewById(R.id.edittext_search);
		ssButton = findViewById(R.id.ssButton);
		searchBar=findViewById(R.id.rrrr);
		
		if (showfind) {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
			searchBar.setVisibility(View.VISIBLE);
			eText.setText(name);
	}
		// Any editor action starts a search. Returning false lets the default action go ahead as
		// well.
		eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				
				sendSearch();
				return false;

			}
		});
		
		ImageButton imageButton_search = findViewById(R.id.imagebutton_search);
		imageButton_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				sendSearch();
				
			}
		});
		
		ssButton.setOnTouchListener(this);
		if (!showfind) {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_n));	
		}else {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
		}
        
		
		Button back=findViewById(R.id.titleback);
		back.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		ViewFlipper vf = findViewById(R.id.flipper);
		vf.setDisplayedChild(0);
		
		TextView title=findViewById(R.id.titletext);
		// id must be a valid index into Constant.Rstr, or this lookup throws.
		title.setText(this.getResources().getText(Constant.Rstr[id]).toString());
		
		initView();
		LoadListData();
	}
	private void sendSearch(){
		
		String txt = "";
		// Whitespace-only text becomes "", which onOkClick reports as not found. Other text is
		// passed untrimmed.
		if (!eText.getText().toString().trim().equals("")) {
			txt = eText.getText().toString();
		}
		closeKeyboard();
		onOkClick(txt);

	}
	/**
	 * recordId must be a decimal integer. Otherwise Integer.parseInt throws NumberFormatException,
	 * which the link handler does not catch.
	 */
	private void openDetail(String recordId){
		
		Intent openintent = new Intent(this, MH_ChMHDetail.class);
		// NEW_TASK is set on the intent before the detail activity starts.
		openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openintent.putExtra("id", Integer.parseInt(recordId));
		openintent.putExtra("findlist",showfind );
		startActivity(openintent);
		
	}
	@Override
	public void initView(){
		super.initView();
		mWebView = findViewById(R.id.webview);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		
        		// The prefix is removed by its length alone, so the first characters of any url
        		// are dropped, and a url shorter than the prefix makes substring throw.
        		String newurl = url.substring("http://listhost.example/".length());
        		
        		if (newurl.contains("getnextlist") ){
        		
        			if(click){
        				click = !click;
        			          showMore++;
        			          i=0;
        			          LoadListData();
        			}
        		}else{
        			try {
        				// Only %22 is decoded: {%22id%22:%2212%22} becomes {"id":"12"}, while
        				// other percent escapes stay as they are.
        				JSONObject jsonObject = new JSONObject(newurl.replaceAll("%22", "\""));
        				
        				if(!jsonObject.isNull("id")){
        					
        					if(click){
        				    	click = !click;
        				        openDetail(jsonObject.getString("id"));
        				    }
        					
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		
            	// Returning true keeps the WebView from navigating for every link, handled or not.
            	return true;
                
            }
            
        });
	}
	
	private void showList(){
		String javascriptCall = "javascript:list('1','"+datas+"','1');";
		mWebView.loadUrl(javascriptCall);
		
		  try{
			   
			   Progress.instance.handler.sendEmptyMessage(1);
			   
			  }catch(Exception e){
				  
			   e.printStackTrace();
			   
			  }
		// Rendering is done, so one link may be handled again.
		click = true;
	}
	
	private Handler mHandler;
	
	/**
	 * Nothing waits for list.html to finish loading; the 1000 ms sleep is the only gap before
	 * list() is called. The handler is created on the calling UI thread, so showList runs there.
	 */
	private void LoadListData(){
		  try{
			   
			   Progress.getInstance(this).handler.sendEmptyMessage(0);
			   
			  }catch(Exception e){
				  
			   e.printStackTrace();
			   
			  }

		mWebView.loadUrl("file:///android_asset/docroot/list.html");
		
		 mHandler = new Handler(){
			  public void handleMessage(Message msg) {
		           super.handleMessage(msg);
			       showList();
		     };
		  };
		 new Thread(){
		  public void run() {
		   try {
		    
		   datas = "";
		    
		   // Two entries with ids 3 and 7 give
		   // {"list":[{"id":"3","title":"A"},{"id":"7","title":"B"}]}, and an empty list gives
		   // {"list":[]}.
		   datas = "{\"list\":[";
		    
		   
		    if(!showfind){
		    	
		    	 while(i<MH_ChMH.nameList.size()){

			  // A comma is added only once datas no longer equals the bare header, so no comma
			  // precedes the first entry.
			  if(datas.equals("{\"list\":[")){

				  datas = datas + "{\"id\":\""+MH_ChMH.nameList.get(i).getId()+"\",\"title\":\""+MH_ChMH.nameList.get(i).getTitle()+"\"";
			   }else{
				   datas = datas+",{\"id\":\""+MH_ChMH.nameList.get(i).getId()+"\",\"title\":\""+MH_ChMH.nameList.get(i).getTitle()+"\"";
			     }

				  datas = datas+"}";
				  number++;
			  
			   // i ends at the list size, so a later call that does not reset it serializes no
			   // entries.
			   i++;
				  
			  }
		    }else{
		    	
		    	while(i<Constant.FindList.size()){

				  if(datas.equals("{\"list\":[")){

					  datas = datas + "{\"id\":\""+Constant.FindList.get(i).getId()+"\",\"title\":\""+Constant.FindList.get(i).getTitle()+"\"";
				   }else{
					   datas = datas+",{\"id\":\""+Constant.FindList.get(i).getId()+"\",\"title\":\""+Constant.FindList.get(i).getTitle()+"\"";
				     }

					  datas = datas+"}";
					  number++;
				  
				   i++;
					  
				  }
		    	
		    }

	   datas = datas + "]}";
		   
	   Thread.sleep(1000);
	   mHandler.sendMessage(mHandler.obtainMessage());
	   } catch (Exception e) {
	    e.printStackTrace();
	   }
	  }
	 }.start();
		
	}
	
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ssButton:
			// Reacts on press, not release. Outside search mode it toggles the bar and the button
			// image, and closing the bar also hides the keyboard.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
			    
				if (!showfind) {

					if (searchBar.getVisibility()==View.GONE) {
						
						ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
						searchBar.setVisibility(View.VISIBLE);	
							
					}else {
						
						ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_n));
						
						searchBar.setVisibility(View.GONE);
						
						closeKeyboard();
								
					}
	
				}else {
					// In search mode the button closes the screen instead of toggling the bar.
					finish();
					searchBar.setVisibility(View.GONE);
				}

				
			}
			break;


		default:
			break;
		}
		return false;
	}
	
	
	@Override
	protected void onResume() {
		// Re-enables links when returning, for example from the detail screen, since onPause
		// cleared click.
		click = true;
		Constant.thisActivity = this;
		if (radio_button0 != null) {
			radio_button0.setChecked(true);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		click = false;
		super.onPause();
	}
	public void searchAll(String s){
		
		// The text is bound as an argument inside % wildcards. "ginger" becomes "%ginger%",
		// matched against title, usage, application and file4, but not formula.
		String pattern = "%" + s + "%";
		Cursor mCursor = Constant.database.query(Constant.Table[0],
				null,"title like ? or usage like ? or application like ? or file4 like ?",new String[]{pattern, pattern, pattern, pattern}, null, null, null);
				
				int numRows = mCursor.getCount();
				
					if (numRows!=0) {
						
						// The list is cleared only when rows exist, so a search with no match
						// keeps the previous results.
						Constant.FindList.clear();
						i=0;
						mCursor.moveToFirst();
						// This loop's i shadows the field. Columns are read by position, so the
						// first seven table columns must follow the order the FindItemNode
						// constructor takes.
						for (int i = 0; i < numRows; ++i) {
							
							int id = mCursor.getInt(0);
							int tid = mCursor.getInt(1);
							String title = mCursor.getString(2);
							String formula = mCursor.getString(3);
							String usage = mCursor.getString(4);
							String application = mCursor.getString(5);
							String file4 = mCursor.getString(6);
							
			                FindItemNode dName = new FindItemNode(id,tid,title,formula,usage,application,file4);
			                Constant.FindList.add(dName);
							
							mCursor.moveToNext();
						}
						
						LoadListData();
						
						
                       }else{
						
						showNotFound();
						
					}
					// Closing here is fine for the worker thread, which reads the refilled list
					// and not the cursor.
					mCursor.close();
				
		
	}

	public void onOkClick(String text){
		if(!text.equals("")){
			
			if (!showfind) {
				
				searchCategory(text);
			}else {

				searchAll(text);
			}
			
			
		}else{
			showNotFound();
		}
	}
	private void showNotFound(){
		
		new AlertDialog.Builder(this).setMessage(getResources().getText(R.string.find_not).toString()).setPositiveButton(getResources().getText(R.string.btn_ok).toString(), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	            }
	            }).show();	
		
	}

	public void searchCategory(String s){
		
				
		String pattern = "%" + s + "%";
		// tid is the category index concatenated as an int. The user's text is passed only through
		// the bound arguments.
		String   sql="tid="+id+" and (title like ? or usage like ? or application like ? or file4 like ?)";
		
		
				Cursor mCursor = Constant.database.query(Constant.Table[0],null,sql,new String[]{pattern, pattern, pattern, pattern}, null, null, null);
				
				int numRows = mCursor.getCount();
				
					if (numRows!=0) {
						
						
							// The detail screen reads MH_ChMH.nameList too, so after a category
							// search its up and down buttons step through the matches.
							MH_ChMH.nameList.clear();
						
						
						i=0;
						mCursor.moveToFirst();
						for (int i = 0; i < numRows; ++i) {
							
							int id = mCursor.getInt(0);
							int tid = mCursor.getInt(1);
							String title = mCursor.getString(2);
							String formula = mCursor.getString(3);
							String usage = mCursor.getString(4);
							String application = mCursor.getString(5);
							String file4 = mCursor.getString(6);
							
							
								  FindItemNode dName = new FindItemNode(id,tid,title,formula,usage,application,file4);
								  MH_ChMH.nameList.add(dName);
							
							mCursor.moveToNext();
						}
						
						LoadListData();
						
						
                       }else{
						
						showNotFound();
						
					}
					mCursor.close();
				
	}
	
	private void closeKeyboard(){
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        // The keyboard is hidden using the search field's window token.
        imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);  
		  
	}
}
