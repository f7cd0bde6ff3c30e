/*
 * Wraps one server JSON reply and turns it into the app's info objects. The constructor parses the
 * text once into mJsonObject, and every getter then reads that same object. getString pulls a
 * single top-level value, while each list getter parses the text under the "list" key as an array
 * and copies named keys of each element into new info objects. No getter throws: a parse or lookup
 * failure is printed and whatever was built up to that point is returned. Getters may be called in
 * any order and any number of times, since none of them changes mJsonObject.
 */
package kr.co.welsafen.mergemasterv2.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.info.CategoryAdInfo;
import kr.co.welsafen.mergemasterv2.info.CategoryInfo;
import kr.co.welsafen.mergemasterv2.info.EffectInfo;
import kr.co.welsafen.mergemasterv2.info.IntroInfo;
import kr.co.welsafen.mergemasterv2.info.NoticeInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomCommentInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomRegisterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCall {
    /**
     * Parsed reply shared by every getter. It stays null when the constructor's parsing fails;
     * each list getter then throws on its first use of it and returns from its catch with whatever
     * it had built.
     */
    JSONObject mJsonObject;

    /**
     * Turns the text into UTF-8 bytes and reads it back through a BufferedReader in chunks of up
     * to 1 MiB before parsing. The reader decodes with the platform default charset. Any
     * exception, including a null argument or invalid JSON, is swallowed, so failure shows only
     * through the getters' fallback results.
     */
    public JsonCall(String json) {
        int read;
        try {
            StringBuilder sb = new StringBuilder();
            final int vBUF_SIZE = 1 * 1024 * 1024;
            char readBuffer[] = new char[vBUF_SIZE];

            ByteArrayInputStream is = new ByteArrayInputStream(
                    json.getBytes("UTF-8"));

            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            while ((read = in.read(readBuffer)) != -1) {
                // A full buffer is appended whole, and a partial read appends only its first read
                // chars, so chars left over from an earlier, longer read never reach the text. For
                // example, a read returning 300 copies indices 0 to 299 only.
                if (read == vBUF_SIZE) {
                    sb.append(readBuffer);

                } else {
                    for (int i = 0; i < read; i++) {
                        sb.append(readBuffer[i]);
                    }
                }
            }

            json = sb.toString();

            mJsonObject = new JSONObject(json);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the named top-level value as text. It returns the string "-1" when there is no
     * parsed object or when the lookup throws, for example because the key is missing.
     */
    public String getString(String name) {
        String str = "-1";
        try {
            if (mJsonObject != null) {
                str = mJsonObject.getString(name);
            } else {
                return str;
            }
        } catch (Exception e) {
        }

        return str;

    }

    /**
     * Builds one EffectInfo per element of the "list" array, in array order. If an element lacks a
     * key, or holds a non-number where getInt is used, the loop stops there and the list keeps
     * only the earlier elements. For example, a bad third element returns a list of two.
     */
    public ArrayList<EffectInfo> getEffectBoardList() {

        ArrayList<EffectInfo> list = new ArrayList<EffectInfo>();
        try {
            // The "list" value is read with getString and the text is parsed again as an array. A
            // missing key throws here, and the method returns an empty list.
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                EffectInfo listData = new EffectInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setPicAddr(jArray.getJSONObject(i).getString("pic_addr"));
                listData.setPicCount(jArray.getJSONObject(i).getInt("pic_count"));
                // The server's "open_count" key fills the read count.
                listData.setReadCount(jArray.getJSONObject(i).getInt("open_count"));
                listData.setType(jArray.getJSONObject(i).getInt("type"));
                listData.setWidth(jArray.getJSONObject(i).getInt("width"));
                listData.setHeight(jArray.getJSONObject(i).getInt("height"));
                listData.setRecommend(jArray.getJSONObject(i).getInt("recommend"));
                listData.setM_cate(jArray.getJSONObject(i).getInt("m_cate"));
                listData.setOrigin(jArray.getJSONObject(i).getString("origin"));
                listData.setMaker(jArray.getJSONObject(i).getString("maker"));
                listData.setMergeCount(jArray.getJSONObject(i).getInt("merge_count"));
                listData.setFavoriteCount(jArray.getJSONObject(i).getInt("favorite_count"));
                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Every element overwrites the same IntroInfo, so with several elements only the last one's
     * values survive. An empty array, or a failure before the first element, returns an IntroInfo
     * with null strings and zero ints. A failure partway through an element leaves that element's
     * earlier setters applied on top of the previous element's values.
     */
    public IntroInfo getIntro() {

        IntroInfo introData = new IntroInfo();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                introData.setAppVerCode(jArray.getJSONObject(i).getInt("appVerCode"));
                introData.setAdControll(jArray.getJSONObject(i).getInt("adControll"));
                introData.setEmergency(jArray.getJSONObject(i).getInt("emergency"));
                introData.setEmergency_url(jArray.getJSONObject(i).getString("emergency_url"));
                introData.setClick(jArray.getJSONObject(i).getInt("click"));
                introData.setRandom(jArray.getJSONObject(i).getInt("random"));
                // The key is the lower-case "adkey", which differs from the field's spelling.
                introData.setAdKey(jArray.getJSONObject(i).getString("adkey"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return introData;
    }

    /**
     * Builds one NoticeInfo per array element, in order. A bad element cuts the list short at that
     * point, as in getEffectBoardList.
     */
    public ArrayList<NoticeInfo> getNotice() {

        ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                NoticeInfo listData = new NoticeInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setTitle(jArray.getJSONObject(i).getString("title"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setType(jArray.getJSONObject(i).getInt("type"));
                listData.setUrl(jArray.getJSONObject(i).getString("url"));
                listData.setReg_edit(jArray.getJSONObject(i).getString("reg_edit"));
                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Always starts with three fixed entries with m_cate 1, 2 and 3, then appends one entry per
     * array element. Entry 0 receives the sums of every element's pic_count and merge_count. For
     * example, elements with pic_count 4 and 6 and merge_count 10 and 5 give entry 0 a pic_count
     * of 10 and a merge_count of 15. If parsing fails anywhere, the totals are never set and the
     * list holds the three fixed entries plus the elements read before the failure.
     */
    public ArrayList<CategoryInfo> getCategory() {
        ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();

        CategoryInfo allInfo = new CategoryInfo();
        allInfo.setName("전체 합성 효과");
        allInfo.setM_cate(1);
        list.add(allInfo);

        CategoryInfo newInfo = new CategoryInfo();
        newInfo.setName("따끈 따근 최신 합성 효과");
        newInfo.setM_cate(2);
        list.add(newInfo);

        CategoryInfo popularInfo = new CategoryInfo();
        popularInfo.setName("최고의 인기 합성 효과");
        popularInfo.setM_cate(3);
        list.add(popularInfo);

        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            // The running sums are kept apart from the entries, so entry 0 is filled only after
            // the whole array has been read. The int additions wrap if a sum passes
            // Integer.MAX_VALUE.
            int totalPicCount = 0;
            int totalMergeCount = 0;

            for (int i = 0; i < jArray.length(); i++) {
                CategoryInfo listData = new CategoryInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setName(jArray.getJSONObject(i).getString("name"));
                listData.setUrl(jArray.getJSONObject(i).getString("url"));
                listData.setM_cate(jArray.getJSONObject(i).getInt("m_cate"));
                listData.setS_cate(jArray.getJSONObject(i).getInt("s_cate"));
                listData.setPic_count(jArray.getJSONObject(i).getInt("pic_count"));
                // The same count is read a second time from the element to feed the total.
                totalPicCount += jArray.getJSONObject(i).getInt("pic_count");
                listData.setMerge_count(jArray.getJSONObject(i).getInt("merge_count"));
                totalMergeCount += jArray.getJSONObject(i).getInt("merge_count");
                list.add(listData);
            }

            // The "all" entry carries the totals of every category
            list.get(0).setPic_count(totalPicCount);
            list.get(0).setMerge_count(totalMergeCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one CategoryAdInfo per element, in order, and stops at the first element that is
     * missing a key or holds a wrong type.
     */
    public ArrayList<CategoryAdInfo> getCategoryAd() {

        ArrayList<CategoryAdInfo> list = new ArrayList<CategoryAdInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                CategoryAdInfo listData = new CategoryAdInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setAdType(jArray.getJSONObject(i).getInt("adType"));
                listData.setTitle(jArray.getJSONObject(i).getString("title"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setUrl(jArray.getJSONObject(i).getString("url"));
                listData.setM_cate(jArray.getJSONObject(i).getInt("m_cate"));
                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Maps each element to a PpomRegisterInfo, with the JSON "name" key filling the nickname.
     * Unlike getPpomTop50, it reads email and dismiss, and it skips point, level and the count
     * keys.
     */
    public ArrayList<PpomRegisterInfo> getPpomLogin() {

        ArrayList<PpomRegisterInfo> list = new ArrayList<PpomRegisterInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                PpomRegisterInfo listData = new PpomRegisterInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setNickname(jArray.getJSONObject(i).getString("name"));
                listData.setEmail(jArray.getJSONObject(i).getString("email"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                listData.setSex(jArray.getJSONObject(i).getString("sex"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setDismiss(jArray.getJSONObject(i).getInt("dismiss"));

                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the same mapping as getPpomLogin for no, name, my_pic, sex and memo. It adds point,
     * level, ppompy_read, board_cnt and comment_cnt, and reads neither email nor dismiss.
     */
    public ArrayList<PpomRegisterInfo> getPpomTop50() {

        ArrayList<PpomRegisterInfo> list = new ArrayList<PpomRegisterInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                PpomRegisterInfo listData = new PpomRegisterInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setNickname(jArray.getJSONObject(i).getString("name"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                listData.setSex(jArray.getJSONObject(i).getString("sex"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setPoint(jArray.getJSONObject(i).getInt("point"));
                listData.setLevel(jArray.getJSONObject(i).getInt("level"));
                listData.setPpompyRead(jArray.getJSONObject(i).getInt("ppompy_read"));
                listData.setBoardCnt(jArray.getJSONObject(i).getInt("board_cnt"));
                listData.setCommentCnt(jArray.getJSONObject(i).getInt("comment_cnt"));

                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns a single PpomRegisterInfo. As in getIntro, each element overwrites the previous one,
     * so the last element wins and an empty array yields a default object.
     */
    public PpomRegisterInfo getPpomYourProfile() {

        PpomRegisterInfo listData = new PpomRegisterInfo();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setNickname(jArray.getJSONObject(i).getString("name"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                listData.setSex(jArray.getJSONObject(i).getString("sex"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setLevel(jArray.getJSONObject(i).getInt("level"));
                listData.setPoint(jArray.getJSONObject(i).getInt("point"));
                listData.setPpompyRead(jArray.getJSONObject(i).getInt("ppompy_read"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return listData;
    }

    /**
     * Builds one PpomMessageInfo per element. The receive_name and send_name keys fill the
     * receiver and sender nicknames.
     */
    public ArrayList<PpomMessageInfo> getPpomMessageList() {

        ArrayList<PpomMessageInfo> list = new ArrayList<PpomMessageInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                PpomMessageInfo listData = new PpomMessageInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setReceiveNick(jArray.getJSONObject(i).getString("receive_name"));
                listData.setSendPic(jArray.getJSONObject(i).getString("send_pic"));
                listData.setSendMemo(jArray.getJSONObject(i).getString("send_memo"));
                listData.setSendNick(jArray.getJSONObject(i).getString("send_name"));
                listData.setSendDate(jArray.getJSONObject(i).getString("send_date"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one PpomBoardInfo per element. p_pic_url fills P_imgUrl, pic_url fills ImgUrl and
     * reg_date fills the date.
     */
    public ArrayList<PpomBoardInfo> getPpomBoard() {

        ArrayList<PpomBoardInfo> list = new ArrayList<PpomBoardInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                PpomBoardInfo listData = new PpomBoardInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setName(jArray.getJSONObject(i).getString("name"));
                listData.setSubject(jArray.getJSONObject(i).getString("subject"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setFavorite(jArray.getJSONObject(i).getInt("favorite"));
                listData.setP_imgUrl(jArray.getJSONObject(i).getString("p_pic_url"));
                listData.setImgUrl(jArray.getJSONObject(i).getString("pic_url"));
                listData.setCategory(jArray.getJSONObject(i).getInt("category"));
                listData.setMediaType(jArray.getJSONObject(i).getInt("media_type"));
                listData.setDate(jArray.getJSONObject(i).getString("reg_date"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                listData.setLevel(jArray.getJSONObject(i).getInt("level"));
                listData.setPoint(jArray.getJSONObject(i).getInt("point"));

                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one PpomCommentInfo per element, in array order, and stops at the first element that
     * is missing a key.
     */
    public ArrayList<PpomCommentInfo> getPpomComment() {

        ArrayList<PpomCommentInfo> list = new ArrayList<PpomCommentInfo>();
        try {
            JSONArray jArray = new JSONArray(mJsonObject.getString("list"));

            for (int i = 0; i < jArray.length(); i++) {
                PpomCommentInfo listData = new PpomCommentInfo();
                listData.setNo(jArray.getJSONObject(i).getInt("no"));
                listData.setName(jArray.getJSONObject(i).getString("name"));
                listData.setMemo(jArray.getJSONObject(i).getString("memo"));
                listData.setO_no(jArray.getJSONObject(i).getInt("o_no"));
                listData.setDate(jArray.getJSONObject(i).getString("date"));
                listData.setMyPic(jArray.getJSONObject(i).getString("my_pic"));
                listData.setSiren(jArray.getJSONObject(i).getInt("siren"));
                list.add(listData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
