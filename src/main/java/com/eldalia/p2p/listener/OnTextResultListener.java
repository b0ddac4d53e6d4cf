package com.eldalia.p2p.listener;

/**
 * Callback that hands back one text result.
 */
public abstract interface  OnTextResultListener
{
  public  abstract  void  onTextResult(String  text);
}
