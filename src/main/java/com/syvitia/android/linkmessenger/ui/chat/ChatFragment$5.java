/*
 * Runnable that calls the fragment's scrollToBottom, so that callers can post the scroll to run
 * later.
 */
package com.syvitia.android.linkmessenger.ui.chat;

final class ChatFragment$5
  implements Runnable
{
  final ChatFragment fragment;

  ChatFragment$5(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void run()
  {
    this.fragment.scrollToBottom();
  }
}
