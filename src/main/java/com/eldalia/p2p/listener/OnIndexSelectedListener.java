package com.eldalia.p2p.listener;

/** 索引选择监听接口 */
public interface OnIndexSelectedListener {
  /** 选中的索引 */
  void onIndexSelected(int index);
}
