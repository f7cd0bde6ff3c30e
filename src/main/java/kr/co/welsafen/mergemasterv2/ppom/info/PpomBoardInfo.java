/*
 * Holds one post of the show-off board as the server returns it. Each post carries its author's
 * name, profile picture, level and point alongside the text, the recommend count and two image
 * addresses, one for the thumbnail and one for the full picture. Fields stay 0 or null until a
 * setter runs.
 */
package kr.co.welsafen.mergemasterv2.ppom.info;

public class PpomBoardInfo {
	
	/**
	 * AusPref keeps its once-per-post recommend mark under boom_up_ followed by a post number, and
	 * getBoomUpLog answers -1 for a post that was never marked.
	 */
	int	no;
	String	name;		//작성자
	String	subject;
	String	memo;
	int	favorite;		//추천수
	String	p_imgUrl;		//썸네일
	String	imgUrl;		//원본 이미지
	int	category;
	int	mediaType;
	/**
	 * The date stays as the text the server sent, so any sorting or formatting has to parse it
	 * first.
	 */
	String	date;		//작성일
	String	myPic;		//작성자 프로필 이미지
	int	level;
	int	point;
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	public String getP_imgUrl() {
		return p_imgUrl;
	}
	public void setP_imgUrl(String p_imgUrl) {
		this.p_imgUrl = p_imgUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMyPic() {
		return myPic;
	}
	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
}
