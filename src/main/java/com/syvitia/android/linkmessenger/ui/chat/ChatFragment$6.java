/*
 * Runnable that calls access$3800 on the fragment with false when it runs. Its stored loading
 * field is also set to false.
 */
package com.syvitia.android.linkmessenger.ui.chat;

final class ChatFragment$6
  implements Runnable
{
  final ChatFragment fragment;
  final boolean loading;

  ChatFragment$6(ChatFragment paramChatFragment, boolean paramBoolean)
  {
    this.fragment = paramChatFragment;
    this.loading = false;
  }
  
  @Override
  public final void run()
  {
    ChatFragment.access$3800(this.fragment, false);
  }
}
