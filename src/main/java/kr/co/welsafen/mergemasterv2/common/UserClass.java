/*
 * Maps a post count to a class number: under 5000 gives 1, otherwise count / 5000, so 12000 gives
 * 2.
 */
package kr.co.welsafen.mergemasterv2.common;

public class UserClass {
	public int UserClass(int allPost){
		int userClass;
		if(allPost < 5000){
			userClass = 1;
		}else{
			userClass = allPost / 5000;
		}
		return userClass;
	}
}
