/*
 * Inherits all of ChatActivity's behaviour and declares no members of its own.
 */
package com.evrinix.doctor.ui.home.fragment;

public class HistoryChatActivity extends ChatActivity {





}
