/*
 * Serializable image record whose hashCode and equals both come from BeanTools.createHashcode over
 * all seven instance fields, in declaration order.
 */
package com.evrinix.doctor.ui.chat;

import java.io.Serializable;

/**
 * 图片数据对象
 */
public class ProductImgVO implements Serializable {

    public int id;
    public String productName;
    public int    productId;
    public String oimage;
    public String image1;
    public int    ifImg;
    public int    priority;
    private static final long serialVersionUID = 1L;


    @Override
    public int hashCode() {
        return BeanTools.createHashcode(id,
                productName,
                productId,
                oimage,
                image1,
                ifImg,
                priority);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof ProductImgVO) {
            // Two instances count as equal whenever their computed hashes match, so changing any
            // field changes both equality and the hash.
            return ((ProductImgVO) obj).hashCode() == this.hashCode();
        }
        return false;
    }
}
