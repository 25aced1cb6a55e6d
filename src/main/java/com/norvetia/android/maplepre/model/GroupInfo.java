package com.norvetia.android.maplepre.model;

import java.util.ArrayList;

// A heading of the About us list with its text blocks
public class GroupInfo {

    private String name;
    private ArrayList<ChildInfo> productList = new ArrayList<ChildInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ChildInfo> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<ChildInfo> productList) {
        this.productList = productList;
    }
}
