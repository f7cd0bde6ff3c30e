/*
 * Carries the server fields of one effect. Getters exist for no, picAddr, type, width, height and
 * m_cate; the counts, origin and maker have setters with no getter.
 */
package kr.co.welsafen.mergemasterv2.info;

/**
 * One merge effect of the grid, filled by JsonCall.getEffectBoardList.
 */
public class EffectInfo {
	
	int	no;		//효과 번호
	/**
	 * MergeKorGridAdapter hands this value to a downloader built with the merge host's
	 * MergeBoard/effectImg/ folder as its base address, so the value is a name inside that folder
	 * rather than a full address.
	 */
	String	picAddr;		//효과 이미지 파일명
	int	picCount;
	int	readCount;		//조회수
	int	type;		//1 얼굴합성, 그 외 프레임합성
	int	width;
	int	height;
	int	recommend;		//추천수
	int	m_cate;		//카테고리
	String	origin;
	String	maker;		//제작자
	int	mergeCount;		//합성수
	int	favoriteCount;
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getPicAddr() {
		return picAddr;
	}
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	public int getM_cate() {
		return m_cate;
	}
	public void setM_cate(int m_cate) {
		this.m_cate = m_cate;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public void setMaker(String maker) {
		this.maker = maker;
	}
	public void setMergeCount(int mergeCount) {
		this.mergeCount = mergeCount;
	}
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
}
