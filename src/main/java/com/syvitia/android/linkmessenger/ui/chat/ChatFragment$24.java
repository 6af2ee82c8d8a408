/*
 * Runnable that calls access$5500 on the fragment only when canLoadMore returns true. Otherwise it
 * does nothing.
 */
package com.syvitia.android.linkmessenger.ui.chat;

final class ChatFragment$24
  implements Runnable
{
  final ChatFragment fragment;

  ChatFragment$24(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void run()
  {
    if (this.fragment.canLoadMore()) {
      ChatFragment.access$5500(this.fragment);
    }
  }
}
