// Stand-in for jwenfeng's PullToRefresh (com.jwenfeng.library.pulltorefresh), which no registry
// serves: told when the list is pulled down (refresh) or up past its end (loadMore).
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
