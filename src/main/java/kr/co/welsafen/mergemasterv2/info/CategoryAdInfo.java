/*
 * Plain holder for one ad row that the server ties to a category. Its fields are package-private
 * and stay 0 or null until a setter runs, and memo can be set but has no getter here.
 */
package kr.co.welsafen.mergemasterv2.info;

public class CategoryAdInfo {
	
	int	no;
	int	adType;		//1000 이면 링크
	String	title;
	String	memo;
	String	url;
	int	m_cate;		//광고를 보여줄 카테고리
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public int getAdType() {
		return adType;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getM_cate() {
		return m_cate;
	}
	public void setM_cate(int m_cate) {
		this.m_cate = m_cate;
	}
}
