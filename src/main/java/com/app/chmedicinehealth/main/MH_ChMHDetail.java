/*
 * Shows one record in a WebView page, lets the user step to the previous or next record, and
 * offers a popup to save the record locally or send it through a share chooser. onCreate reads the
 * requested id and whether search results are in use, then scans MH_ChMH.nameList or
 * Constant.FindList to set the index i. initView loads detail.html, and once it reports full
 * progress, showData builds a JSON string for entry i on a worker thread. showRecord then receives
 * it on the UI thread, stores it in datas and passes it to the page. save and ToEmail both read
 * datas, so they act on the last record shown.
 */
package com.app.chmedicinehealth.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.app.chmedicinehealth.MainActivity;
import com.app.chmedicinehealth.R;
import com.app.chmedicinehealth.node.SaveDB;
import com.app.chmedicinehealth.tool.Constant;
import com.app.chmedicinehealth.util.Progress;

import org.json.JSONException;
import org.json.JSONObject;

public class MH_ChMHDetail extends MainActivity implements View.OnTouchListener, View.OnClickListener{
	WebView mWebView;
	private Button  ssButton,up,down,save_btn,mail_btn,exit_btn;
	private PopupWindow mPopupWindow;
	/**
	 * id is the record id from the "id" extra. isfind picks Constant.FindList over
	 * MH_ChMH.nameList for every lookup and bound check in this class.
	 */
	private int id;
	private boolean isfind=false;
	@Override
	protected void onResume() {
		super.onResume();
		// Constant.thisActivity is set again on each resume, so shared code sees whichever
		// activity is in front.
		Constant.thisActivity = this;
		if (radio_button0 != null) {
			radio_button0.setChecked(true);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		setContentView(R.layout.main);

		ssButton = findViewById(R.id.ssButton);
		ssButton.setOnTouchListener(this);
		
		ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc));
		
		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		// The launching intent must carry extras, because b is used without a null check.
		id=b.getInt("id");
		isfind=b.getBoolean("findlist");
		
		
		final ViewFlipper vf = findViewById(R.id.flipper);
		// Child 1 of the shared main layout's flipper is shown here, while the list screen shows
		// child 0.
		vf.setDisplayedChild(1);
		
		Button back=findViewById(R.id.titleback);
		back.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		View view=LayoutInflater.from(this).inflate(R.layout.popup, null);
		save_btn=view.findViewById(R.id.save_btn);
		mail_btn=view.findViewById(R.id.mail_btn);
		exit_btn=view.findViewById(R.id.exit_btn);
		
		save_btn.setOnClickListener(this);
		mail_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		
		mPopupWindow=new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				
		up=findViewById(R.id.up);
		down=findViewById(R.id.down);
		
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		
		// find the position of the requested id in the current list
		if (!isfind) {
			// i starts at 0 from its field initializer, which has run before onCreate.
			while(i<MH_ChMH.nameList.size()){
				if (MH_ChMH.nameList.get(i).getId()!=id) {
					i++;
				}else {
					break;
				}	
			}
		}else{
			 while(i<Constant.FindList.size()){
					if (Constant.FindList.get(i).getId()!=id) {
						i++;
					}else {
						break;
					}	
				}
		}
		
		
		
		initView();
		
	}
	
	/**
	 * Opens a modal dialog whose OK button only dismisses it. isLong is not
	 * read.
	 */
	public void showMessage(String str, boolean isLong){
		
        new AlertDialog.Builder(this).setMessage(str).setPositiveButton(getResources().getText(R.string.btn_ok).toString(), new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int whichButton){
            	
            	
            }
            
        }).show();
        
	}

	
	/**
	 * Stores the current datas string, which showRecord has already rewritten with <br> line breaks.
	 * If queryBeData reports it, nothing is inserted. An SQLException is only printed.
	 */
	public void save(){
		
		
		
		try {
			
			SaveDB DB = new SaveDB(this);
			DB.open();
			

			
			if (DB.queryBeData(datas)) {
				
				showMessage(getResources().getText(R.string.str_not_save).toString(), false);
				
			}else {
				
				
				DB.insertData(datas);
				
				showMessage(getResources().getText(R.string.str_save).toString(), false);

			}


			DB.close();
			
		} catch (SQLException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	private void ToEmail() {
		
		try {
			
			Intent intent_Email = new Intent(Intent.ACTION_SEND);  
			intent_Email.putExtra(Intent.EXTRA_TEXT, getSendText());
			// The subject is the title with its HTML markup rendered to plain text. If datas
			// cannot be parsed, the exception is printed and no chooser opens.
			intent_Email.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title"))));
			intent_Email.setType("text/plain");  

			startActivity(Intent.createChooser(intent_Email, this.getResources().getText(R.string.Client).toString()));
			
		} catch (Resources.NotFoundException e) {
			
			e.printStackTrace();
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Parses datas once per field and renders each value's HTML, including the <br> tags from
	 * showRecord, as plain text. The result is the title followed by four labelled sections,
	 * separated by blank lines.
	 */
	private String getSendText(){
		
		String rString = "";
		
		try {
			String title=  String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title")));
			String formula=  getResources().getText(R.string.mail_formula)+"\n\n"+Html.fromHtml(new JSONObject(datas).getString("formula"));
			String usage=  getResources().getText(R.string.mail_usage)+"\n\n"+Html.fromHtml(new JSONObject(datas).getString("usage"));
			String application=  getResources().getText(R.string.mail_application)+"\n\n"+Html.fromHtml(new JSONObject(datas).getString("application"));
			String file4=  getResources().getText(R.string.mail_file4)+"\n\n"+Html.fromHtml(new JSONObject(datas).getString("file4"));
			
			
			rString =
					String.valueOf(title)+
					"\n\n"+
					formula+
					"\n\n"+
					usage+
					"\n\n"+	
					application+
					"\n\n"+
					file4;
		
			
		} catch (Resources.NotFoundException e) {
			
			e.printStackTrace();
			
		}catch (JSONException e) {
		
			e.printStackTrace();
	
		}
	
		
		// Returns "" if any field is missing or datas cannot be parsed, because rString is
		// assigned only after every part is built.
		return rString;
		
	}

	@Override
	public void initView(){

        super.initView();
        
		mWebView = findViewById(R.id.webview);
		// The page loads asynchronously; the chrome client below waits for it to finish before any
		// data is pushed.
		mWebView.loadUrl("file:///android_asset/docroot/detail.html");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings webSettings = mWebView.getSettings();
		//设置WebView属性，能够执行JavaScript脚本
		webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
		    public void  onProgressChanged(WebView  view,  int  progress){
			// Waiting for progress 100 means detail() is defined in the page before showRecord
			// calls it.
			if (progress == 100) {
				
				showData(i);
				

			}
		    }
					
		});
        
        
		
		
		
		
	}

	private String datas;

	/**
	 * Runs on the UI thread through mHandler. Line breaks become <br> so the text can sit inside
	 * the single-quoted JavaScript string. \r\n is replaced first: "\r\n\r\n" becomes "<br><br>",
	 * while the reverse order would leave "\r<br>\n". A lone \n is replaced last. datas itself is
	 * overwritten, so save and mail see this form.
	 */
	private void showRecord(){
		
		
		datas = datas.replace("\r\n", "<br>").replace("\n\r", "<br>").replace("\n", "<br>").trim();
		
		String javascriptCall = "javascript:detail('"+datas+"');";
		mWebView.loadUrl(javascriptCall);
		
		
		  try{
			   
			   // Message 1 follows the message 0 that showData sent through the same Progress
			   // handler.
			   Progress.instance.handler.sendEmptyMessage(1);
			   
			  }catch(Exception e){
				  
			   e.printStackTrace();
			   
			  }
		
	}
	
	private Handler mHandler;
	/**
	 * Index of the shown record in whichever list isfind selects. onCreate sets it, and the up and
	 * down buttons move it.
	 */
	private int i=0;
	
	/**
	 * The JSON is built off the UI thread and handed back through mHandler, which is created here
	 * on the calling UI thread, so showRecord can touch the WebView.
	 */
	private void showData(final int index){
		try{
		   
		  Progress.getInstance(this).handler.sendEmptyMessage(0);
		   
		}catch(Exception e){
			  
		   e.printStackTrace();
		   
		}
		 // Each call replaces the handler. The worker reads the field only when it sends, so it
		 // posts to whichever handler is current at that moment.
		 mHandler = new Handler(){
			  public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   datas = (String) msg.obj;
		   showRecord();
		  };
		 };
	 new Thread(){
	  public void run() {
	   try {
	    // A local: the field is set on the UI thread when the message arrives.
	    String datas="";
	    
	    if (!isfind) {
	    	
	    	// Field values go in unescaped. ToEmail and getSendText can parse datas only while no
	    	// field contains a double quote or backslash. An out-of-range index throws here and is
	    	// only printed, so showRecord never runs.
	    	datas="{\"id\":\""+MH_ChMH.nameList.get(index).getId()+"\",\"title\":\""+MH_ChMH.nameList.get(index).getTitle()+"\",\"formula\":\""+MH_ChMH.nameList.get(index).getFormula()+"\",\"usage\":\""+MH_ChMH.nameList.get(index).getUsage()+"\",\"application\":\""+MH_ChMH.nameList.get(index).getApplication()+"\",\"file4\":\""+MH_ChMH.nameList.get(index).getFile4()+"\"}";
		    

	    }else {
	    	
	    	datas="{\"id\":\""+Constant.FindList.get(index).getId()+"\",\"title\":\""+Constant.FindList.get(index).getTitle()+"\",\"formula\":\""+Constant.FindList.get(index).getFormula()+"\",\"usage\":\""+Constant.FindList.get(index).getUsage()+"\",\"application\":\""+Constant.FindList.get(index).getApplication()+"\",\"file4\":\""+Constant.FindList.get(index).getFile4()+"\"}";
		
		
	    }

	    // Waits 300 ms before handing the JSON back to the UI thread.
	    Thread.sleep(300);
	    mHandler.sendMessage(mHandler.obtainMessage(0, datas));
	   } catch (Exception e) {
	    e.printStackTrace();
	   }
	  }
	 }.start();
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The popup opens on finger release, anchored to the bottom-right of the view lla.
		// Returning false leaves the event to other handlers.
		switch (v.getId()) {
		case R.id.ssButton:
			if (event.getAction()==MotionEvent.ACTION_UP) {
			    
				mPopupWindow.setFocusable(true);
				mPopupWindow.showAtLocation((View) findViewById(R.id.lla), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

				
				
			}
			break;


		default:
			break;
		}
		return false;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up:
		     
			// i is decremented before showData runs, so from index 3 the record at 2 is shown. At
			// 0 only a message appears.
			if (i!=0) {
			
				showData(--i);	
			}else {
				showMessage(getResources().getText(R.string.first).toString(), false);
				
			}
			
			break;
		case R.id.down:
			
			if (!isfind) {

				// Bounded by size - 1 of the active list. With size 5 and i = 4, the "last"
				// message shows and i stays put.
				if (i<MH_ChMH. nameList.size()-1) {
					 
					showData(++i);	
				}else {
					showMessage(getResources().getText(R.string.last).toString(), false);
					
				}
			}else {
				
				if (i<Constant.FindList.size()-1) {
					 
					showData(++i);	
				}else {
					showMessage(getResources().getText(R.string.last).toString(), false);
					
				}
		
			}
			
			
			break;
		case R.id.save_btn:
			
			// Saves the datas of the record currently shown.
			save();
			
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.mail_btn:
			ToEmail();
			
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
			break;
		case R.id.exit_btn:
			
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
			break;
			
		default:
			break;
		}
	}

}
