/*
 * Holds one member's profile as the server returns it, with visit, post and comment counts.
 * PpomPpompyRankingListParser fills a list of these from the ranking reply, so the same type
 * serves both a profile and a ranking row. Every field except no can be read back through a
 * getter.
 */
package kr.co.welsafen.mergemasterv2.ppom.info;

public class PpomRegisterInfo {
	
	int	no;
	String	nickname;		//아이디
	String	email;
	String	myPic;		//프로필 이미지
	String	sex;
	String	memo;		//소개글
	/**
	 * AusPref keeps the same flag for the logged-in account through insertPpomDismiss, where 1
	 * also means the account is suspended.
	 */
	int	dismiss;		//1 이면 이용정지
	int	point;
	int	level;
	int	ppompyRead;		//뽐피 방문수
	int	boardCnt;		//뽐내기 등록수
	int	commentCnt;		//코멘트 작성수
	
	public void setNo(int no) {
		this.no = no;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMyPic() {
		return myPic;
	}
	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getDismiss() {
		return dismiss;
	}
	public void setDismiss(int dismiss) {
		this.dismiss = dismiss;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getPpompyRead() {
		return ppompyRead;
	}
	public void setPpompyRead(int ppompyRead) {
		this.ppompyRead = ppompyRead;
	}
	public int getBoardCnt() {
		return boardCnt;
	}
	public void setBoardCnt(int boardCnt) {
		this.boardCnt = boardCnt;
	}
	public int getCommentCnt() {
		return commentCnt;
	}
	public void setCommentCnt(int commentCnt) {
		this.commentCnt = commentCnt;
	}
}
