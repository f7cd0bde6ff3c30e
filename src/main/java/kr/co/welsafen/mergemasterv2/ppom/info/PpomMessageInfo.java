/*
 * Plain data holder for one message record: the sender's and receiver's nicknames, memo text, send
 * date as a string and several picture strings, read and written only through getters and setters
 * that do no checks or conversions.
 */
package kr.co.welsafen.mergemasterv2.ppom.info;

public class PpomMessageInfo {
	
	/**
	 * Fields have package access, so code in the same package can read or set them without the
	 * accessors; the strings start as null and no starts at zero.
	 */
	int no;
	String	receiveNick;		//받은사람 닉네임
	String	sendPic;		//보내는 사람 이미지
	String	sendMemo;		//메모 내용
	String	sendDate;		//보낸 날짜
	String 	sendNick;		//보낸사람 닉네임
	String	sendMemoPic;	//보낸 메시지의 사진
	String	myPic;	
	
	public int getNo() {
		return no;
	}
	
	public void setNo(int no) {
		this.no = no;
	}
	public String getReceiveNick() {
		return receiveNick;
	}
	public void setReceiveNick(String receiveNick) {
		this.receiveNick = receiveNick;
	}
	public String getSendPic() {
		return sendPic;
	}
	public void setSendPic(String sendPic) {
		this.sendPic = sendPic;
	}
	public String getSendMemo() {
		return sendMemo;
	}
	public void setSendMemo(String sendMemo) {
		this.sendMemo = sendMemo;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getSendNick() {
		return sendNick;
	}
	public void setSendNick(String sendNick) {
		this.sendNick = sendNick;
	}
	public String getSendMemoPic() {
		return sendMemoPic;
	}
	public void setSendMemoPic(String sendMemoPic) {
		this.sendMemoPic = sendMemoPic;
	}
	public String getMyPic() {
		return myPic;
	}
	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}
}
