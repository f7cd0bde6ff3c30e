/*
 * Plain holder for the startup values that JsonCall.getIntro reads from a server reply. It holds
 * an ad key, an app version code, the ad, emergency, random and click integers, and an emergency
 * URL, each with an unchecked getter and setter.
 */
package kr.co.welsafen.mergemasterv2.info;

public class IntroInfo {
    /**
     * Filled from the JSON key "adkey"; the other fields are filled from keys spelled exactly like
     * their own names.
     */
    String adKey;
    int appVerCode, adControll, emergency, random, click;
    String emergency_url;

    public String getAdKey() {
        return adKey;
    }
    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }
    public int getAppVerCode() {
        return appVerCode;
    }
    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }
    public int getAdControll() {
        return adControll;
    }
    public void setAdControll(int adControll) {
        this.adControll = adControll;
    }

    public int getEmergency() {
        return emergency;
    }
    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }
    public String getEmergency_url() {
        return emergency_url;
    }
    public void setEmergency_url(String emergency_url) {
        this.emergency_url = emergency_url;
    }
    public int getRandom() {
        return random;
    }
    public void setRandom(int random) {
        this.random = random;
    }
    public int getClick() {
        return click;
    }
    public void setClick(int click) {
        this.click = click;
    }
}
