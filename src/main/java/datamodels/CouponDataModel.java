package datamodels;

import java.io.Serializable;

/** A merchant coupon offered on the entry screen and shown by PWECouponsDetailActivity. */
public class CouponDataModel implements Serializable {

    public String coupon_id, coupon_image_name, coupon_image_location, coupon_brand, coupon_content, coupon_offer_title, coupon_tnc;
}
