package com.xm.sdk.ads.open.api._native;

/**
 * What the app asks for: the slot (position id), how many ads (1 to 6), the image size it takes,
 * whether deep links may open, and the reward of a reward video.
 */
public class AdSlot {
    private String posId;
    /**
     * 1 unless setAdCount is called; the setter itself does not hold it to 1 to 6.
     */
    private int adCount = 1;
    /**
     * 0 until setImgAcceptedSize is called.
     */
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private boolean supportDeepLink;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    /**
     * rewardName stays null and rewardAmount 0 unless set.
     */
    private String rewardName;
    private int rewardAmount;

    public String getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    /**
     * Setters return this for chaining, e.g. new AdSlot().setPosId("feed").setAdCount(4).
     */
    public AdSlot setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public AdSlot setAdCount(int adCount) {
        this.adCount = adCount;
        return this;
    }

    public AdSlot setImgAcceptedSize(int width, int height) {
        this.imgAcceptedWidth = width;
        this.imgAcceptedHeight = height;
        return this;
    }

    public AdSlot setSupportDeepLink(boolean supportDeepLink) {
        this.supportDeepLink = supportDeepLink;
        return this;
    }

    public AdSlot setRewardName(String rewardName) {
        this.rewardName = rewardName;
        return this;
    }

    public AdSlot setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }
}
