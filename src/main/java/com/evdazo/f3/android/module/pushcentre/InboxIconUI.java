/*
 * Shows the push inbox as a grid of message types and lets the user open, block, unblock, mark
 * read or clear each type. onCreate shows a loading state and defers setup to init(), which wires
 * the grid, the context menu and the title-bar menu, registers UIReceiver, and starts a refresh
 * plus a message-type sync. Background tasks change server or database state and then send a
 * broadcast. UIReceiver turns each broadcast into a message, and the handler rebuilds the adapter
 * from storage. The tasks share the loading dialog in delLoadingDialog, and isRefreshing keeps
 * refresh() from starting a second poll while one is pending.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @description 收件箱列表
 */
public class InboxIconUI extends UI  {
	
    
	/**
	 * Built in init(). The handler reloads it on every message, and messages reach the handler
	 * only from the receiver, which init() registers after this field is assigned.
	 */
	private MsgTypeAdapter adapter;
	private PreferencesManager preferenceManager;
	
	/**
	 * Context-menu item ids: with Menu.FIRST being 1 these are 1, 2 and 3, and MENU_NOREAD uses
	 * 400. onContextItemSelected switches on them, so they must stay distinct.
	 */
	private final int MENU_BLOCK = Menu.FIRST;
	private final int MENU_OPEN = Menu.FIRST+1;
    private final int MENU_CLEARDATA = Menu.FIRST+2;
	
	GridView mGrid;
	/**
	 * Shared by the tasks below. SetMessageTypeTask and SynMessageTypeTask replace it with a fresh
	 * dialog before showing it, while DeleteMessageTask shows whichever dialog is current.
	 */
	ProgressDialog delLoadingDialog = null;
	
	/**
	 * Set by refresh() and cleared in GetMessageNotifyTask.onPostExecute, so refresh requests made
	 * while a poll is pending are ignored.
	 */
	private boolean isRefreshing = false;
    /**
     * Message codes for the handler. Both differ from 0, which is the what left on broadcasts that
     * match neither action check.
     */
    private final int MSG_REFRESH = 101;
    private final int MSG_SHOW_MESSAGE = 103;
    
    /**
     * True when the activity was launched with a "key_message" extra. It triggers an immediate
     * poll in onCreate and makes finish() open the app home.
     */
    private boolean isFromXmPush;

	private final int MENU_NOREAD = 400;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_pushcentre_inbox_icon);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(getIntent().getStringExtra("title"));
		
		preferenceManager = new PreferencesManager(this);
		// Created here so DeleteMessageTask has a dialog to show even before any other task has
		// replaced it.
		delLoadingDialog = this.onCreateDialogByResId(R.string.loading, false);
		
		mGrid = (GridView) findViewById(R.id.icons);
		
		showLoading();
		
		// init() runs about 10 ms later on the main thread, after onCreate has returned, so the
		// adapter, listeners and receiver do not exist during the rest of onCreate.
		this.handler.postDelayed(new Runnable()
		{

			@Override
			public void run() {
				init();
			}
			
		}, 10);
        isFromXmPush = getIntent().hasExtra("key_message");
        //在提醒时点击插入数据刷新
        if(isFromXmPush){		
        	// When opened from a notification, this polls at once with the refresh flag set. It
        	// does not set isRefreshing on start, but the task's onPostExecute still clears it.
        	preferenceManager.setPushBRefresh(true);
			showLoading();
			new GetMessageNotifyTask().execute("");
        }
	}
	
	private void init() {
		
		adapter = new MsgTypeAdapter(this);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens InboxListUI for the tapped type, passing it under "msgType" together with
				// the by-user refresh action.
				TTMessageType msgType = (TTMessageType)mGrid.getAdapter().getItem(position);
				Intent i=new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgType", msgType);
				i.putExtras(bundle);
				i.setAction("com.evdazo.tt.ec690597.pushb.refresh_inbox_list_byuser");
				i.setClass(getApplicationContext(), InboxListUI.class);
				startActivity(i);			
				
			}
			
		});
		mGrid.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				AdapterContextMenuInfo info;
				try {
					info = (AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					LogManager.logEx(e);
					return;
				}
				
				//消息id
				TTMessageType type = (TTMessageType)mGrid.getAdapter().
						getItem(info.position);
				if (type == null) {
					return;
				}
				String typeId = "" + type.getTypeId();
				if (typeId == null) {
					return;
				}
				
				// Clear and mark-as-read are added for every type; block or unblock only for type
				// ids of 1 or more, where status 1 means already blocked and so offers unblock.
				// Example: typeId 3 with status 1 gives clear, open and no-read.
				menu.setHeaderTitle("请选择");
				menu.add(Menu.FIRST, MENU_CLEARDATA, 0,
						getResources().getText(R.string.menu_clear_msg));
				if (type.getTypeId() >= 1) {
					if (type.getStatus() == 1) {
						menu.add(Menu.FIRST, MENU_OPEN, 1,
								getResources().getText(R.string.menu_open_msgtype));
					} else {
						menu.add(Menu.FIRST, MENU_BLOCK, 1,
								getResources().getText(R.string.menu_block_msgtype));
					}
				}	
				menu.add(Menu.FIRST, MENU_NOREAD, 2,
						       getResources().getText(R.string.menu_no_read));
				
			}
		});
		//按钮初始化
		Button btnRight = this.tbGetButtonRight();//右侧tab按钮
		this.tbSetButtonRightImg(
				R.drawable.framework_ic_menu_n,
				R.drawable.framework_ic_menu_p);	
		// Opens InboxMenuUI with "iconview" set to 1; the choice comes back in onActivityResult
		// under request code 1001.
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InboxIconUI.this,InboxMenuUI.class);
				intent.putExtra("iconview", 1);
				startActivityForResult(intent, 1001);
			}
		});
		

		//注册广播
        IntentFilter filter = new IntentFilter(
                "com.evdazo.tt.ec690597.pushb.refresh_inbox_list");
        filter.addAction("com.evdazo.tt.ec690597.android.braodcast_pushb_action_received_new_message");
        filter.addAction("com.evdazo.tt.ec690597.pushb.broadcast_get_msgtype_success");
        filter.addAction("com.evdazo.tt.ec690597.pushb.broadcast_refresh_icon");
        receiver = new UIReceiver();
        // Registered only here and unregistered in onDestroy. Any of the four actions makes
        // UIReceiver send a message that reloads the grid.
        this.registerReceiver(receiver, filter);
       
        // Clears the loading state shown by onCreate before refresh() shows its own.
        hideLoading();
        //刷新消息
        refresh();
        // SynMsgTypeThread is started from a separate thread, so init() returns without waiting
        // for the type sync.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogManager.logSysInfo("start synchronize message type");
                //启动同步消息类型的线程
                new SynMsgTypeThread(InboxIconUI.this).start();
            }
        });
        thread.start();
        
        //清除通知
  		NotificationManager myNotiManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
  		// Opening the inbox cancels notification id 0 and sets the app's notify state to 0.
  		if(myNotiManager!=null){
  		    myNotiManager.cancel(0);
  		}
  		// 重置目前消息的状态
  		App mApp = (App)getApplicationContext();
  		mApp.setNotify_State(0);
        
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    
	}
	
    /**
     * Handles the choice returned by InboxMenuUI. Code 4 opens InboxListUI, through
     * Engine.startNewActivity when this screen is first level, and code 9 runs refresh(). Other
     * codes, including 5, do nothing here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1001:
                int menuItem = data.getIntExtra("menu_item", 0);//icon 4  delete 5                  
                switch (menuItem) {
                case 4:
                    Intent itent = new Intent(this, InboxListUI.class);
                    if(this.isFirstLevel()){
                        Engine.startNewActivity(InboxListUI.class, itent);
                    }else{
                        this.startActivity(itent);
                    }
                    
                    break;
                case 9:
                    refresh();
                    break;
                }
                break;
            }
        }
    }
	
	

	
	
	 /**
	  * Only one poll runs at a time: while isRefreshing is true, further calls return without
	  * effect. The push refresh preference is set before GetMessageNotifyTask starts.
	  */
	 private void refresh() {
	        if (!isRefreshing) {
	            isRefreshing = true;
	            preferenceManager.setPushBRefresh(true);
	            this.showLoading();
	            
		        new GetMessageNotifyTask().execute("");
	        }
	        
	    }
	
	@Override
	protected void onDestroy() {
	    // Undoes the registration made in init().
	    this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Forwards inbox broadcasts to the handler. Any registered action reloads the grid; what only
	 * decides whether the poll's "msg" is shown; actions matching neither check keep what at 0.
	 */
	public class UIReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogManager.logSysInfo("receive " + action);
			
			Message message = new Message();
			message.setData(intent.getExtras());
			if ("com.evdazo.tt.ec690597.pushb.refresh_inbox_list".equalsIgnoreCase(action)
			        || "com.evdazo.tt.ec690597.android.braodcast_pushb_action_received_new_message"
			        .equalsIgnoreCase(action)) {
				message.what = MSG_REFRESH;
			}
			if("com.evdazo.tt.ec690597.pushb.broadcast_refresh_icon".equalsIgnoreCase(action)){
			    message.what = MSG_SHOW_MESSAGE;
			}
			handler.sendMessage(message);
		}
		
	};
	private UIReceiver receiver = null;


	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean result=false;
		
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
		    
			LogManager.logEx(e);
			e.printStackTrace();
			return result;
		}
		
		//消息id
		int selectedId = info.position;
		final TTMessageType msgType = (TTMessageType)mGrid.getAdapter().
				getItem(selectedId);
		String msg;
	    switch (item.getItemId()) {
	    	case MENU_NOREAD:
	    	    // Runs on the UI thread rather than in a task. On success, the refresh broadcast
	    	    // makes UIReceiver reload the grid.
	    	    if(TTMsgTypeManager.setMsgStatus(this.getApplicationContext(), "" +  msgType.getTypeId()))
			    {
	                sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.refresh_inbox_list"));
	                Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			    }
	    	    break;
	    	case MENU_BLOCK:
	    		msg = (String)getResources().
	    		getText(R.string.msg_confirm_block_msgtype);
				new AlertDialog.Builder(this).setTitle("提示") 
				.setMessage(msg) 
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 

				public void onClick(DialogInterface dialog, int whichButton) { 
				
				
					// The new status is set on confirmation so SetMessageTypeTask sends it.
					// That task flips it back if the server call fails.
					msgType.setStatus(1);
					new SetMessageTypeTask().execute(msgType);			
				} 
				}) 
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				
				public void onClick(DialogInterface dialog, int whichButton) {
				} 
				}) 
				.show();
	    		break;
	    		
	    	case MENU_OPEN:
	    		msg = (String)getResources().
	    		getText(R.string.msg_confirm_open_msgtype);
	    		
				new AlertDialog.Builder(this).setTitle("提示") 
				.setMessage(msg) 
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 

				public void onClick(DialogInterface dialog, int whichButton) { 
				
					// Mirrors MENU_BLOCK: status 0 is sent, and SetMessageTypeTask flips it back
					// to 1 if the server call fails.
					msgType.setStatus(0);
					new SetMessageTypeTask().execute(msgType);			
				} 
				}) 
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				
				public void onClick(DialogInterface dialog, int whichButton) {
				} 
				}) 
				.show();
	    		
	    		
	    		break;
	    	case MENU_CLEARDATA:
	    		msg = (String)getResources().
				getText(R.string.msg_confirm_clear_msgtype);
				new AlertDialog.Builder(this).setTitle("提示") 
				.setMessage(msg) 
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 

				public void onClick(DialogInterface dialog, int whichButton) { 
				
				
					// Deletion runs only after confirmation, and DeleteMessageTask keeps locked
					// messages.
					new DeleteMessageTask().execute(msgType);						
				} 
				}) 
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				
				public void onClick(DialogInterface dialog, int whichButton) {
				} 
				}) 
				.show();
	    		break;
	    	default:
	            break;
	    }
	    //执行父类方法
	    result = super.onContextItemSelected(item);
        return result;
	}
	
	/**
	 * Starts GetMsgNotifyThread only when the signed-in user's msisdn is non-empty, and returns
	 * right after start(). onPostExecute therefore hides the loading state and clears isRefreshing
	 * without waiting for the poll to finish.
	 */
	private class GetMessageNotifyTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                if (!TextUtils.isEmpty(Engine.getMe(getApplicationContext())
                        .getMsisdn())) {
                    GetMsgNotifyThread getNotify = new GetMsgNotifyThread(
                            InboxIconUI.this, "0", false, false);
                    getNotify.start();
                }
            } catch (Exception e) {
                LogManager.logEx(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            isRefreshing = false;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    hideLoading();
                }
            });
            super.onPostExecute(result);
        }
    }
	
	
	/**
	 * Every message, whatever its what, rebuilds the adapter from storage. It toasts when the grid
	 * ends up empty, and shows the poll's "msg" (how many new messages came) on MSG_SHOW_MESSAGE.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			int what = msg.what;
			if (what == MSG_SHOW_MESSAGE && msg.getData().getString("msg") != null) {
				EasyToast.showShort(msg.getData().getString("msg"));
			}
			//RELOAD界面
			adapter.setItemList();
			adapter.notifyDataSetChanged();
			if (mGrid != null && mGrid.getCount() < 1) {
                EasyToast.showShort(R.string.global_request_nodata);
            }
		}
	};
	
	/**
	 * Marks a type as read off the UI thread. params[0] is the type id, and on success the refresh
	 * broadcast reloads the grid through UIReceiver.
	 */
	public class SetMessageStatusTask extends AsyncTask<String, Object, Object> {
		

		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(String... params) {
			String typeId = params[0];
			if(TTMsgTypeManager.setMsgStatus(InboxIconUI.this.getApplicationContext(), typeId))
			{
			    sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.refresh_inbox_list"));
			    Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			}
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}


	/**
	 * Sends a block or unblock request for one type and stores the new status only if the server
	 * accepts it. onPreExecute shows a fresh loading dialog. onPostExecute reports the outcome
	 * and, on success, broadcasts get_msgtype_success, which UIReceiver turns into a grid reload.
	 */
	public class SetMessageTypeTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set from params[0] in doInBackground and read by async() to build the request.
		 */
		TTMessageType type = null;

		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			Boolean result = false;
			DataBaseHelper db = new DataBaseHelper(InboxIconUI.this);
			try {
				type = (TTMessageType)params[0];
				if (type != null) {
					Response response = async();
					// Example: blocking a type with status 0 sets it to 1, and async() sends
					// Action 1. A positive result writes "1" to the status column of t_msg_type
					// for the row type.getId(); otherwise the status goes back to 0.
					if (response != null && response.isResult()) {
						result = true;
						db.updateColumnValues("t_msg_type", 
								type.getId(), "status", "" + type.getStatus());
					} else {
						if (type.getStatus() == 1) {
							type.setStatus(0);
						} else {
							type.setStatus(1);
						}				
					}
				}
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
				
			} finally {
				db.close();
			}
			// Stays false when the type is null or an exception is thrown, so onPostExecute shows
			// the failure toast.
			return result;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			Boolean res = (Boolean)result;
			if (res) {
				sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.broadcast_get_msgtype_success"));
				Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(InboxIconUI.this.getApplicationContext(), 
						"同步服务器失败！", Toast.LENGTH_SHORT).show();				
			}
			delLoadingDialog.dismiss();
			super.onPostExecute(result);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			delLoadingDialog = onCreateDialogByResId(R.string.loading, false);
			delLoadingDialog.show();
			super.onPreExecute();
		}
		
		/**
		 * Posts the request fields to the module interface server, and parseXML reads the standard
		 * result node into a new Response. If execute throws, the unexecuted response object is
		 * returned, and its isResult() decides success.
		 */
		private Response async() {
			Response response = new Response() {
				@Override
				public Response parseXML(Document document) {
					Response response = new Response();

					try {
						getDefaultNode(document, response);
						response.isResult();
						
					} catch (Exception e) {
						LogManager.logEx(e);
						LogManager.e(this.getClass(), e.toString());
					}

					return response;
				}
			};			
			ContentValues cv = new ContentValues();
			cv.put("LoginMsisdn", preferenceManager.getUserId(""));
			cv.put("ECID", "690597");
			cv.put("MsgTypeID", type.getTypeId());
			// Action mirrors the requested status: 1 for block, 0 for unblock.
			if (type.getStatus() == 1) {
				cv.put("Action", 1);
			} else {
				cv.put("Action", 0);
			}
			cv.put("MD5Verify", "abc");
			try {
				response = response.execute(Constants.
						getModuleInterfaceServer(InboxIconUI.this.getApplicationContext()) 
						+ Constants.PUSHB_INTERFACE_SET_MSGTYPE
						, cv);
			} catch (Exception e) {
				LogManager.logEx(e);
				LogManager.e(this.getClass(), e.toString());
			}
			
			return response;		
		}		
	}

	//同步消息类型
	public class SynMessageTypeTask extends AsyncTask<Object, Object, Object> {
		TTMessageType type = null;

		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Returns right after start(), so the dialog shown in onPreExecute is dismissed
				// without waiting for the sync.
				SynMsgTypeThread thread = new SynMsgTypeThread(InboxIconUI.this);
				thread.start();
				
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
				
			}

			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			delLoadingDialog.dismiss();
			super.onPostExecute(result);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			delLoadingDialog = onCreateDialogByResId(R.string.asyning, false);
			delLoadingDialog.show();
			super.onPreExecute();
		}
		
		
	}


	
	public class DeleteMessageTask extends AsyncTask<Object, Object, Object> {
		

		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			try {
				TTMessageType type = (TTMessageType)params[0];
				// getMessagesByMsgType fills this list with the type's messages. Each one that is
				// not locked is deleted by id, so locked messages survive a clear.
				List <TTMessage> listMessage = new ArrayList<TTMessage>();
				if (type != null) {
					TTMsgManager.getMessagesByMsgType(InboxIconUI.this,
							"" + type.getTypeId(), listMessage);
					for(TTMessage tMsg : listMessage) {
						if(!tMsg.isLocked()) {
							TTMsgManager.deleteMessage(InboxIconUI.this.
									getApplicationContext(), tMsg.getId());
						}
					}
				}
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
				
			} 
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			// The refresh broadcast and success toast follow whether or not doInBackground threw;
			// the broadcast makes UIReceiver reload the grid.
			delLoadingDialog.dismiss();
			InboxIconUI.this.sendBroadcast(
					new Intent("com.evdazo.tt.ec690597.pushb.refresh_inbox_list"));
			Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Shows the shared dialog as it is; unlike the other tasks, this one does not create a
			// new dialog.
			delLoadingDialog.show();
			super.onPreExecute();
		}
		
		
	}
	
	@Override
	public void finish() {
	    // When the activity was opened from a notification, the app home is shown first, so
	    // finishing lands on the home screen.
	    if(this.isFromXmPush){
            Engine.showAppHome(this);
        }
        
        super.finish();
        
    }
}
