package kr.co.welsafen.mergemasterv2.info;

/**
 * One category row of the main screen. The counts start at -1, which AtMain.categorySetting
 * hides: the fixed rows JsonCall.getCategory builds carry no counts of their own.
 */
public class CategoryInfo {
	
	int	no;
	String	name;		//카테고리 이름
	String	url;		//아이콘 이미지
	int	m_cate;
	int	s_cate;
	int	pic_count = -1;		//효과 수
	int	merge_count = -1;		//합성 수
	
	public void setNo(int no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setS_cate(int s_cate) {
		this.s_cate = s_cate;
	}
	public int getPic_count() {
		return pic_count;
	}
	public void setPic_count(int pic_count) {
		this.pic_count = pic_count;
	}
	public int getMerge_count() {
		return merge_count;
	}
	public void setMerge_count(int merge_count) {
		this.merge_count = merge_count;
	}
}
