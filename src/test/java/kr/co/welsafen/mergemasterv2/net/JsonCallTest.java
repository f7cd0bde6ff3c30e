/*
 * Feeds JsonCall JSON text built by two helpers and checks the effect-board and category lists.
 * Fields must be read in order, and a row missing a key ends the list while the earlier rows stay.
 * Bad or null text must give empty results, and getString must give "-1" for a missing key. The
 * category list must start with three fixed rows, the first holding totals over the server's rows.
 */
package kr.co.welsafen.mergemasterv2.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.welsafen.mergemasterv2.info.CategoryInfo;
import kr.co.welsafen.mergemasterv2.info.EffectInfo;

/** The rules of net/JsonCall: rows parsed in order, a missing key stops the list, the category totals. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallTest {

	/**
	 * With maker null, the maker key is left out, making a row that lacks a key.
	 */
	static String effect(int no, String maker) {
		return "{\"no\":" + no + ",\"pic_addr\":\"e" + no + ".jpg\",\"pic_count\":1,\"open_count\":7,\"type\":1,\"width\":320,"
				+ "\"height\":400,\"recommend\":2,\"m_cate\":10,\"origin\":\"stub\","
				+ (maker == null ? "" : "\"maker\":\"" + maker + "\",") + "\"merge_count\":5,\"favorite_count\":3}";
	}

	/**
	 * merge_count is written as a JSON string or left out when null; m_cate is no * 10.
	 */
	static String category(int no, int pics, String merges) {
		return "{\"no\":" + no + ",\"name\":\"카테고리" + no + "\",\"url\":\"c" + no + ".png\",\"m_cate\":" + no * 10
				+ ",\"s_cate\":1,\"pic_count\":" + pics + (merges == null ? "" : ",\"merge_count\":" + merges) + "}";
	}

	@Test
	public void effectRowsParseInOrderUntilARowLacksAKey() {
		ArrayList<EffectInfo> l = new JsonCall("{\"list\":[" + effect(9, "합성장인") + "," + effect(8, "포토봇") + "]}").getEffectBoardList();
		assertEquals(2, l.size());
		assertEquals(9, l.get(0).getNo());
		assertEquals("e9.jpg", l.get(0).getPicAddr());
		assertEquals(1, l.get(0).getType());
		assertEquals(400, l.get(1).getHeight());
		assertEquals(10, l.get(1).getM_cate());

		// The middle row lacks maker, so only row 9 remains; row 7 is dropped even though it is
		// complete.
		l = new JsonCall("{\"list\":[" + effect(9, "a") + "," + effect(8, null) + "," + effect(7, "c") + "]}").getEffectBoardList();
		assertEquals("the rows before the broken one stay, the rest are dropped", 1, l.size());
		assertEquals(9, l.get(0).getNo());

		assertEquals(0, new JsonCall("not json").getEffectBoardList().size());
		assertEquals(0, new JsonCall(null).getEffectBoardList().size());
		assertEquals("-1", new JsonCall("{\"a\":\"x\"}").getString("b"));
		assertEquals("x", new JsonCall("{\"a\":\"x\"}").getString("a"));
	}

	@Test
	public void categoriesStartWithTheThreeFixedRowsAndTheFirstCarriesTheTotals() {
		ArrayList<CategoryInfo> l = new JsonCall("{\"list\":[" + category(1, 4, "20") + "," + category(2, 6, "5") + "]}").getCategory();
		// Two server rows follow the three fixed ones, so the list holds 5.
		assertEquals(5, l.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, l.get(i).getM_cate());
		}
		assertEquals("전체 합성 효과", l.get(0).getName());
		// The first fixed row sums the server rows: pic_count 4 + 6 = 10, and merge_count "20" +
		// "5" read as numbers gives 25.
		assertEquals(10, l.get(0).getPic_count());
		assertEquals(25, l.get(0).getMerge_count());
		assertEquals("no counts on the newest and popular rows", -1, l.get(1).getPic_count());
		assertEquals(-1, l.get(2).getMerge_count());
		assertEquals("카테고리2", l.get(4).getName());
		assertEquals("c2.png", l.get(4).getUrl());
		assertEquals(20, l.get(4).getM_cate());
		assertEquals(6, l.get(4).getPic_count());

		// The second row lacks merge_count, so the list keeps the three fixed rows plus the first
		// server row.
		l = new JsonCall("{\"list\":[" + category(1, 4, "20") + "," + category(2, 6, null) + "]}").getCategory();
		assertEquals("a broken row ends the list", 4, l.size());
		// The totals stay -1 instead of taking the first row's 4 and 20.
		assertEquals("and no totals are given", -1, l.get(0).getPic_count());
		assertEquals(-1, l.get(0).getMerge_count());

		// An empty string gives only the three fixed rows.
		assertEquals(3, new JsonCall("").getCategory().size());
	}
}
