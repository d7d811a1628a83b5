/*
 * Loads one page of recommended apps off the main thread. onPreExecute sends code 2 to show
 * progress. doInBackground requests the page and hands the text to GEList.parseResponse.
 * onPostExecute sets loading, sends 1 to hide progress and, only on success, sends 0 to refresh
 * the list.
 */
package com.mobile.app.adlist;

import android.os.AsyncTask;

import com.mobile.app.config.ServerConfig;
import com.welrerio.ge.d.HttpHelper;

class RecommendTask extends AsyncTask
{
  final GEList list;

  RecommendTask(GEList list)
  {
    this.list = list;
  }

  protected Boolean fetchRecommendations(Void[] voidArgs)
  {
    // For example, page 0 gives serverUrl + "adrecommend.php?page=0&" + requestParams.
    String url = ServerConfig.serverUrl + "adrecommend.php?" + "page=" + this.list.page + "&" + ServerConfig.requestParams;

    String response = HttpHelper.getInstance().request(url, null, null);

    // A null or empty response makes parseResponse return false, so no refresh follows.
    return Boolean.valueOf(this.list.parseResponse(response));
  }

  protected void onRecommendsLoaded(Boolean loaded)
  {
    // Set whether or not parsing succeeded; progress is hidden in both cases.
    this.list.loading = true;
    this.list.sendWhat(1);
    if (loaded.booleanValue())
      this.list.sendWhat(0);
  }

  protected void publishUpdate(Void[] voidArgs)
  {
    super.onProgressUpdate(voidArgs);
  }

  @Override
protected Object doInBackground(Object[] params)
  {
    return fetchRecommendations((Void[])params);
  }

  @Override
  protected void onCancelled()
  {
    super.onCancelled();
  }

  @Override
protected void onPostExecute(Object result)
  {
    onRecommendsLoaded((Boolean)result);
  }

  @Override
protected void onPreExecute()
  {
    super.onPreExecute();
    this.list.sendWhat(2);
  }

  @Override
protected void onProgressUpdate(Object[] values)
  {
    publishUpdate((Void[])values);
  }
}
