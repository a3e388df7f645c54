/*
 * A person-list activity base whose hasSearchText result is the list of chat group keys that
 * ChatGroupManager reports as non-recommended, fetched anew on each call.
 */
package com.valleren.plugin.activity;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.activity.AbsPersonListActivity;
import com.valleren.plugin.im.ChatGroupManager;

import java.util.ArrayList;

public abstract class AbsPersonListActivityInPluginProject<T extends AbsModel> extends AbsPersonListActivity<T> {

   @Override
   public ArrayList<String> hasSearchText() {
      return ChatGroupManager.getInstance().getNonRecommendGroupKeys();
   }
}
