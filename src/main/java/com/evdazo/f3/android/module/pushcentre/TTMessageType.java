package com.evdazo.f3.android.module.pushcentre;

import java.io.Serializable;

/**
 * 消息类型: one category of the inbox, as stored in t_msg_type.
 */
public class TTMessageType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is the local _id and is 0 for a type not stored yet, which saveMsgType then inserts.
	 * typeId is matched against t_msg.msg_type.
	 */
	private int id;
	private int typeId;
	private String ecId;
	private String iconKey;
	private String typeName;
	private int version;
	/**
	 * The grid sorts by order ascending, then by typeId.
	 */
	private int order;

	/** 1 = blocked by the user (Constants.MSGTYPE_STATUS_BLOCK), 0 = open. */
	private int status;

	/** Messages of this type not read yet; filled when the types are listed. */
	int unreadCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getEcId() {
		return ecId;
	}

	public void setEcId(String ecId) {
		this.ecId = ecId;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
