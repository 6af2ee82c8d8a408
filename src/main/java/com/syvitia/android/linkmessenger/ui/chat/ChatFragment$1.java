package com.syvitia.android.linkmessenger.ui.chat;

final class ChatFragment$1
  implements Runnable
{
  final ChatFragment fragment;
  final long startTime;

  ChatFragment$1(ChatFragment paramChatFragment, long paramLong)
  {
    this.fragment = paramChatFragment;
    this.startTime = paramLong;
  }
  
  @Override
  public final void run()
  {
    // hide the tip after ten seconds, otherwise check again in one second
    if ((int) ((System.currentTimeMillis() - this.startTime) / 1000.0) >= 10) {
      this.fragment.timeTipView.setVisibility(8);
    } else {
      this.fragment.handler.postDelayed(this.fragment.timeTipRunnable, 1000L);
    }
  }
}
