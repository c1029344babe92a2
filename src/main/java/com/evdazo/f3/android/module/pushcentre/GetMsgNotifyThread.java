/*
 * Polls a push-message interface on its own thread and reports the outcome by broadcast.
 * getMessageNotify decides, while holding the static threadLock, whether to poll now. It always
 * polls when checkTimeFlag is false. Otherwise it polls only if the auto-push preference is not 0
 * and the current minute lands on an interval step inside one of the windows that getSchedule
 * parses. A poll makes up to five request attempts. The anonymous Response parser stores each
 * NMSPush node as a received message, passes Cmd nodes to excuteCmd and Report nodes to
 * setSendStatus, and sets strResultMessage. Last, one broadcast carries strResultMessage under
 * "msg", and its action is chosen by isFromList.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ThreadManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 推送报文
 */
public class GetMsgNotifyThread extends Thread {
	private Context context;
	
	/**
	 * Static, so every instance in the process synchronizes on the same object, and only one poll
	 * decision and request loop runs at a time.
	 */
	public static String threadLock = new String("lock");

	public static boolean isMsgThreadStop = false;
	
	private Boolean checkTimeFlag = false;
	
	private PreferencesManager preferenceManager;
	
	private String interfaceUrl = "";
	
	/**
	 * Starts as the network-failure text from resources. Only a parse with a successful result
	 * replaces it.
	 */
	private String strResultMessage = "";
	
	private boolean isFromList;
	
	public GetMsgNotifyThread(Context context, String userId, Boolean checkTimeFlag,boolean isFromList) {
		this.context = context;
		this.checkTimeFlag = checkTimeFlag;
		this.preferenceManager = new PreferencesManager(context);
		this.isFromList = isFromList;
		strResultMessage = (String) context.getResources().getText(R.string.global_failed_network);
	}

	@Override
	public void run() {
		getMessageNotify();
	}
	
	/**
	 * 解析timeScheduledWindows 的值
	 * 
	 * @param times
	 * @return
	 */
	public List<ScheduleNotifyModel> getSchedule(String times) {
		// Stays null for a null or empty string. Otherwise the list holds one model per window
		// that parsed without throwing.
		List<ScheduleNotifyModel> result = null;
		if (times == null || times.equalsIgnoreCase("")) {

		} else {
			// 正确处理字符串
			/**
			 * 
			 * 08 : 00 , 1 : 00 , 5 | 08 : 00 , 1 : 00 , 5 | 08 : 00 , 1 : 00 , 5
			 * 
			 * ：分割格式： 开始时间 , 结束时间 , 间隔 | 开始时间 , 结束时间 , 间隔 | 开始时间 , 结束时间 , 间隔
			 * 
			 */
			result = new ArrayList<ScheduleNotifyModel>();

			// "|" is a regex metacharacter, so it is escaped to split literally.
			String[] timesArr = times.split("\\|");

			for (int i = 0; i < timesArr.length; i++) {
				try {
					// Example: "08:00,12:00,5" gives start 08:00 today, end 12:00 today and
					// interval 5. A window with fewer than three parts throws, the empty catch
					// swallows it, and that window is skipped.
					String[] oneItem = timesArr[i].split(",");
					ScheduleNotifyModel model = new ScheduleNotifyModel();
					model.setStartTime(getDate(oneItem[0]));
					model.setEndTime(getDate(oneItem[1]));
					// 3 is handed to convertToInt as the fallback value.
					model.setInerval(StringUtil.convertToInt(oneItem[2], 3));
					result.add(model);
				} catch (Exception ex) {

				}
			}
		}
		return result;
	}

	private Date getDate(String time) {
		// Only hours and minutes are replaced, so the date is today and the seconds and
		// milliseconds come from now. Example: at 09:17:42, "08:00" becomes 08:00:42 today.
		Date d = new Date(System.currentTimeMillis());
		String[] timeArr = time.split(":");
		d.setHours(StringUtil.convertToInt(timeArr[0], 0));
		d.setMinutes(StringUtil.convertToInt(timeArr[1], 0));

		return d;
	}

	/**
	 * 推送读取消息
	 */
	public void getMessageNotify() {
		try {
			final Intent intent;
			if(isFromList){
				 intent= new Intent("com.evdazo.tt.ec690597.pushb.broadcast_refresh_nofigy");
			}else{
				 intent= new Intent("com.evdazo.tt.ec690597.pushb.broadcast_refresh_icon");
			}
			// An empty server address means Constants has not been loaded yet, so it is
			// initialised from the context before any URL is built.
			if ("".equalsIgnoreCase(Constants.MODULE_INTERFACE_SERVER)) {
				Constants.InitValue(context);
			}
			synchronized (threadLock) {
				try {
					boolean scheduleFlag = false;
					// 本地保存本次扫描时间
					long currentTime = System.currentTimeMillis();
					// A caller passing false skips both the preference and the schedule and always
					// polls.
					if (!this.checkTimeFlag) {
						scheduleFlag = true;
					} else {
						// A stored 0 turns scheduled polling off. When the key is missing, the
						// default of 1 keeps it on.
						if (preferenceManager.getInt(
								"AUTOPUSH_FLAG_PREFERENCE", 1) == 0) {
							scheduleFlag = false;
						} else {
							String times = preferenceManager.getHttpPullTimeRule();
							List<ScheduleNotifyModel> listSchedule = getSchedule(times);
							Date dateNow = new Date(System.currentTimeMillis());
							for (ScheduleNotifyModel scheduleNotifyModel : listSchedule) {
								// Both bounds are strict, so a moment exactly at a window's start
								// or end does not match.
								if (dateNow.after(scheduleNotifyModel.startTime)
										&& dateNow.before(scheduleNotifyModel.endTime)) {
									// 间隔如果满足条件，就执行，否则跳过
									int minute = (dateNow.getHours() * 60 + dateNow.getMinutes())
											- (scheduleNotifyModel.startTime.getHours() * 60 + scheduleNotifyModel.startTime.getMinutes());
									// Example: a window starts at 08:00 with interval 5. At 08:15
									// the difference is 15 and 15 % 5 == 0, so the poll runs. At
									// 08:17 it is 2 and the poll is skipped. The first matching
									// window is enough.
									if (minute % scheduleNotifyModel.inerval == 0) {
										scheduleFlag = true;
										break;
									}
								}
							}
						}
					}

					if (scheduleFlag) {
						Response resp = new Response() {
							public Response parseXML(Document doc) {
								Response r = new Response();
								try {
									// A null document becomes a failed result with a notice. With
									// r false, the message handling below is skipped.
									if(doc == null){
										r.setResult(false);
										r.setNotice("服务器无响应");
									}else{
										this.getDefaultNode(doc, r);
									}
									if (r != null) {
										if (r.isResult()) {
											// Each NMSPush node needs From and Content attributes.
											// If one is missing, the node throws, the catch below
											// swallows it, and the remaining nodes, excuteCmd and
											// setSendStatus are all skipped for this reply.
											NodeList nodelist = doc.getElementsByTagName("NMSPush");
											if (nodelist != null && nodelist.getLength() > 0) {
												strResultMessage = "您有 " + nodelist.getLength() + " 条新消息";
												for (int i = 0; i < nodelist.getLength(); i++) {
													Node node = nodelist.item(i);
													TTMessageNotify msgNotify = new TTMessageNotify();
													msgNotify.setFromUserId(node
															.getAttributes()
															.getNamedItem(
																	"From")
															.getNodeValue());
													msgNotify
															.setMsgContent(node
																	.getAttributes()
																	.getNamedItem(
																			"Content")
																	.getNodeValue());
													msgNotify.setNotifFrom(TTMessageNotify.NOTIFY_FROM_SEARCH);
													TTMsgManager
															.receiveMessage(
																	context,
																	msgNotify);

													// An icon-refresh broadcast is sent once per stored
													// message, not once per reply.
													context.sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.broadcast_refresh_icon"));
												}
												
											} else {
												strResultMessage = "您暂时没有新消息";
											}
											// Commands and delivery reports are processed only
											// when the reply's result is true, and only after all
											// messages are stored.
											excuteCmd(doc);
											setSendStatus(doc);
										}
									}
								} catch (Exception ex) {

								}

								return r;
							}
						};

						Response searchResult = null;

						// There are up to five attempts. A null response sleeps 20 seconds before
						// the next try. A non-null but failed response retries at once. Success
						// stores currentTime, which was taken before the schedule check, as the
						// last scan time and ends the loop.
						for (int i = 0; i < 5; i++) {
							searchResult = null;
							try {
								interfaceUrl = Constants
										.getModuleInterfaceServer(context)
										+ Constants.PUSHB_INTERFACE_GETMSGNOTIFY;
								searchResult = resp.execute(interfaceUrl,
										getPar(), 30000);
								if (searchResult == null) {
									try {
										sleep(20000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									if (searchResult.isResult()) {
										// 本地保存本次扫描时间
										preferenceManager
												.setLastScanTime(currentTime);
										break;
									}
								}
							} catch (Exception ex) {

							}
						}

						try {
							// The thread is removed from ThreadManager by name only on the path
							// where a poll was made.
							ThreadManager.removeThread(Thread.currentThread()
									.getName());
						} catch (Exception ex) {

						}

					}
				} catch (Exception ex) {

				}
			}
			// This broadcast goes out even when no poll happened, and then it carries the default
			// network-failure text.
			Bundle b = new Bundle();
			b.putString("msg", strResultMessage);
			intent.putExtras(b);
			this.context.sendBroadcast(intent);
		} catch (Exception ex) {

		}
	}

	/**
	 * ReportMsgId is filled from stored message IDs only when the send-report preference is true,
	 * and is an empty string otherwise.
	 */
	private ContentValues getPar() {
		ContentValues cv = new ContentValues();
		try {
			cv.put("LoginMsisdn",
					preferenceManager.getUserId(""));
			cv.put("ECID", "690597");
			cv.put("SearchType", "1");

			String reportMsgIds = "";
			if (preferenceManager.getSendReportStatus()) {
				reportMsgIds = TTMsgManager.getSendReportMsgIds(context);
			}

			cv.put("ReportMsgId", reportMsgIds);
			cv.put("DaySpan", "3");
			cv.put("MD5Verify", ClientConfig.PushB_MD5Verify);
		} catch (Exception ex) {

		}
		return cv;
	}

	/**
	 * Each Cmd node's text is compared case-insensitively. A node that throws is skipped on its
	 * own without stopping the rest. Both log-upload commands start a SendLogTask, CMD_RESET
	 * clears user info, and CMD_RESET_SERVER calls GetClientParams.run() directly on this polling
	 * thread.
	 */
	private void excuteCmd(Document doc) {
		if (doc != null) {
			try {
				NodeList nodelist = doc
						.getElementsByTagName("Cmd");
				if (nodelist != null && nodelist.getLength() > 0) {
					for (int i = 0; i < nodelist.getLength(); i++) {
						try {
							Node node = nodelist.item(i);
							String cmd = node.getFirstChild().getNodeValue();

							if ("CMD_UPLOAD_SYSTEM_LOG"
									.equalsIgnoreCase(cmd)) {

								String id = node.getAttributes()
										.getNamedItem("Id").getNodeValue();

							} else if ("CMD_UPLOAD_VIEW_LOG"
									.equalsIgnoreCase(cmd)) {

								SendLogTask task = new SendLogTask(context);
								task.execute("");
							} else if ("CMD_UPLOAD_ACTION_LOG"
									.equalsIgnoreCase(cmd)) {
								SendLogTask task = new SendLogTask(context);
								task.execute("");
							} else if ("CMD_SYNC_INFO_CENTER"
									.equalsIgnoreCase(cmd)) {
								// TODO：从服务器获取信息资讯数据

							} else if ("CMD_CHECK_UPDATE"
									.equalsIgnoreCase(cmd)) {
								// TODO：检查客户端更新

							} else if ("CMD_RESET"
									.equalsIgnoreCase(cmd)) {
								preferenceManager.resetUserInfo();
							} else if ("CMD_RESET_SERVER"
									.equalsIgnoreCase(cmd)) {
								GetClientParams t = new GetClientParams(context);
								t.run();
							}

						} catch (Exception ex) {

						}
					}
				}

			} catch (Exception ex) {

			}
		}
	}
	/**
	 * A local message's status changes only when it differs from the reported Status. The
	 * inbox-refresh broadcast is sent once after the loop whenever any Report node exists, even if
	 * nothing changed.
	 */
	private void setSendStatus(Document doc) {
		if (doc != null) {
			try {
				NodeList nodelist = doc.getElementsByTagName("Report");
				if (nodelist != null && nodelist.getLength() > 0) {
					for (int i = 0; i < nodelist.getLength(); i++) {
						try {
							Node node = nodelist.item(i);
							String msgId = node.getAttributes().getNamedItem("MsgId").getNodeValue();
							String msgStatus = node.getAttributes().getNamedItem("Status").getNodeValue();

							TTMessage msg = TTMsgManager.getMessagebyMsgID(context, msgId, false);
							if(msg != null){
								// The stored status is turned into a string for the comparison.
								// Example: stored 2 against reported "2" matches, so nothing is
								// written.
								if(!msgStatus.equalsIgnoreCase(msg.getStatus() + "")){
									TTMsgManager.updateMessageById(context, msg.getId(), "status", msgStatus);
								}
							}
						} catch (Exception ex) {

						}
					}
					
					context.sendBroadcast(new Intent("com.evdazo.tt.ec690597.pushb.refresh_inbox_list"));
				}

			} catch (Exception ex) {

			}
		}
	}

	/**
	 * One polling window. getMessageNotify reads its fields directly, not through the getters.
	 */
	class ScheduleNotifyModel {
		Date startTime;
		Date endTime;
		int inerval;

		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}

		public int getInerval() {
			return inerval;
		}

		public void setInerval(int inerval) {
			this.inerval = inerval;
		}
	}
}
