package com.cyleza.coinmarket.Adapter;

/**
 * An offer of the CPA offer wall; amount is the offer's payout, shown in points by CpaAdapter.
 */
public class CPAoffer extends Offers {

    public CPAoffer(String image, String title, String amount, String package_id, String originalAmount, String url,
                    String subtitle, String partner, String uniq_id, String offerid, String bg_image, String inst_title,
                    String inst1, String inst2, String inst3, String inst4, Boolean inappViewable) {
        super(image, title, amount, package_id, originalAmount, url, subtitle, partner, uniq_id, offerid, bg_image,
                inst_title, inst1, inst2, inst3, inst4, inappViewable);
    }
}
