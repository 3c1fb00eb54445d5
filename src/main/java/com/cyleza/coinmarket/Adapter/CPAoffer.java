package com.cyleza.coinmarket.Adapter;

/**
 * An offer of the CPA offer wall; amount is the offer's payout, shown in points by CpaAdapter.
 */
public class CPAoffer {

    private String image;
    private String title;
    private String amount;
    private String package_id;
    private String originalAmount;
    private String url;
    private String subtitle;
    private String partner;
    private String uniq_id;
    private String offerid;
    private String bg_image;
    private String inst_title;
    private String inst1;
    private String inst2;
    private String inst3;
    private String inst4;
    private Boolean inappViewable;

    public CPAoffer(String image, String title, String amount, String package_id, String originalAmount, String url, String subtitle, String partner, String uniq_id, String offerid, String bg_image, String inst_title, String inst1, String inst2, String inst3, String inst4, Boolean inappViewable) {
        this.image = image;
        this.title = title;
        this.amount = amount;
        this.package_id = package_id;
        this.originalAmount = originalAmount;
        this.url = url;
        this.subtitle = subtitle;
        this.partner = partner;
        this.uniq_id = uniq_id;
        this.offerid = offerid;
        this.bg_image = bg_image;
        this.inst_title = inst_title;
        this.inst1 = inst1;
        this.inst2 = inst2;
        this.inst3 = inst3;
        this.inst4 = inst4;
        this.inappViewable = inappViewable;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPartner() {
        return partner;
    }

    public String getUniq_id() {
        return uniq_id;
    }

    public String getOfferid() {
        return offerid;
    }

    public String getBg_image() {
        return bg_image;
    }

    public String getInst_title() {
        return inst_title;
    }

    public String getInst1() {
        return inst1;
    }

    public String getInst2() {
        return inst2;
    }

    public String getInst3() {
        return inst3;
    }

    public String getInst4() {
        return inst4;
    }

    public Boolean getInappViewable() {
        return inappViewable;
    }
}
