/*
 * Keeps a pull-to-refresh list filled from a local SqlSession cache and a network request, paging
 * by the key sortID and an optional secondSortId. Each pull runs initData, which finds the edge
 * rows already in lve, queries the cache for first pages, offline or with onlyDB, and otherwise
 * hands a PullListData to api. onApiResp takes the reply for that PullListData, ends the refresh
 * indicators, shows the rows through showData and rewrites their cache copies. showData sorts
 * every page and places it at the top or bottom of lve, depending on showDesc and whether the page
 * holds newer or older rows.
 */
package com.belnetia.teamin.model

import android.app.Activity
import android.content.Context
import android.widget.ListView
import com.belnetia.teamin.customView.PullRefresh
import rxaa.db.SqlSession
import rxaa.df.ListViewEx
import rxaa.df.Net
import rxaa.df.df

/**
 * 显示Xlistview的辅助类
 */
class ShowPullList<T, R : Comparable<R>>(val act: Context, val lve: ListViewEx<T>, val pullView: PullRefresh
						   , val sortID: (T) -> R
						   , val getDb: () -> SqlSession<T>
						   , val showDesc: Boolean = false)
{


    /**
     * Optional key ordered before sortID; when set, sorting, cache queries and delete use both
     * keys, and sortID only breaks ties.
     */
    var secondSortId: ((T) -> (Comparable<*>))? = null

    /**
     * Already run once by init, so assigning a new lambda later changes nothing unless it is
     * called again.
     */
    var onPullRefresh: () -> Unit = {

        pullView.pullRefreshing = { pullView.postDelayed({
            initData(0, true)
            true
        },100)}

        pullView.pullLoading = { pullView.postDelayed({
            initData(1, false)
            true
        },100) }


    };

    var newRefresh = false ;
    /**
     * When true, initData reads only the cache and never calls api, even with a network
     * connection.
     */
    var onlyDB = false

    /**
     * Adds filter conditions to every cache query in initData, after the default order and before
     * the paging bounds; the default adds none.
     */
    var where: (SqlSession<T>) -> Unit = {
    };


    /**
     * Receives the PullListData built by initData when online and not onlyDB; the default does
     * nothing.
     */
    var api: (PullListData<T>) -> Unit = {};

    //设置搜索条件
    fun setWhere(func: (SqlSession<T>) -> Unit): ShowPullList<T, R> {
        where = func;
        return this;
    }

    //设置http 请求
    fun setApi(func: (ShowPullList<T, R>, PullListData<T>) -> Unit): ShowPullList<T, R> {

        // Binds this helper as the first argument, so the request code can call onApiResp on it.
        api = { pa -> func(this, pa) };

        return this;
    }


    /**
     * Sorts the page in place, then places it. With showDesc rows run by ascending key and newer
     * pages go to the end; otherwise rows run descending and newer pages go to the front.
     * isLoadMore is initData's isOld: 0 for newer rows, anything else for older ones.
     */
    var showData: (Long,ArrayList<T>,Boolean) -> Unit = {isLoadMore, dat,first -> //数据显示方法

        //设置默认的排序权重

        if (showDesc) {
            // With secondSortId the order is ascending by it, ties ascending by sortID; e.g.
            // (1,9),(1,3),(0,5) becomes (0,5),(1,3),(1,9).
            var success = run {
                secondSortId?.let {
                    dat.sortWith(Comparator { l, r ->
                        @Suppress("UNCHECKED_CAST")
                        var res = (it(l) as Comparable<Any>).compareTo(it(r) as Any)
                        if (res == 0) {
                            res = sortID(l).compareTo(sortID(r));
                        }

                        res
                    })
                    true
                } ?: false

            }

            if (!success) {
                // Without secondSortId, only pages of two or more rows are sorted, ascending by
                // sortID.
                if(dat.size>1)dat.sortWith(Comparator { a, b -> compareValues(sortID(a), sortID(b)) })
            }


        }else {
            var success = run<Boolean> {
                secondSortId?.let {
                    dat.sortWith(Comparator { l, r ->
                        @Suppress("UNCHECKED_CAST")
                        var res = (it(r) as Comparable<Any>).compareTo(it(l) as Any)
                        if (res == 0) {
                            res = sortID(r).compareTo(sortID(l));
                        }

                        res
                    })
                    true
                } ?: false
            }

            if (!success) {
                if(dat.size>1)dat.sortWith(Comparator { a, b -> compareValues(sortID(b), sortID(a)) })
            }
        }

        //加载新的数据后 清空原来的数据

        if (first) {

            // A first page replaces everything shown.
            lve.clear()
        }


        if(showDesc){

            // Newer rows in ascending mode: once showNew has added them, the list scrolls to the
            // last row.
            if(isLoadMore == 0L) {
                showNew(isLoadMore, dat, first)

                if (dat.size > 0) {
                    if(lve.listView is ListView)
                        lve.listView.setSelection(lve.size() - 1)
                }
            } else {
                // Older rows go above the current ones; e.g. 20 prepended rows select index 19, so
                // the previous first row sits right below the top.
                lve.add(0, dat)

                if (dat.size > 0) {
                    if(lve.listView is ListView)
                    lve.listView.setSelection(dat.size - 1)
                }else{
                    // An empty older page triggers showMsg.
                    showMsg()
                }
            }
        }else{
            if(isLoadMore == 0L) {
                showNew(isLoadMore, dat, first)

            } else {
                // Older rows in descending mode go to the end, and the selection moves one row
                // past the first visible row.
                lve.add(dat)

                if (dat.size > 0) {
                    if(lve.listView is ListView){
                        val select = lve.listView.firstVisiblePosition+1

                        lve.listView.setSelection(select)
                    }

                }else{
                    showMsg()
                }
            }
        }



    };



    /**
     * Shown when an older page comes back empty; can be replaced.
     */
    var showMsg: () -> Unit = {
        df.msg("没有更多数据")
    }



   //只显示新数据
    internal var showNew: (Long,ArrayList<T>,Boolean) -> Unit = {isLoadMore, dat,first ->

        if(showDesc)
            lve.add(dat)
        else
            lve.add(0,dat)

    }


    /**
     * Replaces the whole placement logic, sorting included.
     */
    fun onShowData(f:(Long,ArrayList<T>,Boolean) -> Unit):ShowPullList<T, R>{
        showData = f
        return this
    }


    /**
     * Replaces only how newer rows are added; the default showData uses it when isLoadMore is 0.
     */
    fun onShowNew(f:(Long,ArrayList<T>,Boolean) -> Unit):ShowPullList<T, R>{
        showNew = f
        return this
    }



    // 是否是取当前界面之后的数据  isOld:1 是之后
    fun initData(isOld: Long, first: Boolean = false) {

        // Does nothing if act is an Activity that is finishing.
        val initFun = {

            if (act is Activity && act.isFinishing ) {
                //是否Activity 被销毁


            }else {
                var lastId: T? = null;//数据上一条
                var nextId: T? = null//数据下一条


                // Finds the edge rows of lve, skipping rows whose key is an empty string. In the
                // sorted list nextId ends as the row with the largest key and lastId the smallest;
                // e.g. descending keys 9,7,5 give nextId 9 and lastId 5. Both stay null on a first
                // load.
                if (!first) {

                    lve.data.let {
                        // Backward scan: the last row holds the largest key with showDesc and the
                        // smallest without.
                        for (a in it.size - 1 downTo 0) {
                            val dat = it[a]

                            val id = sortID(dat)
                            if (id is String && id.length == 0) continue


                            if (showDesc) {
                                nextId = dat
                                break
                            } else {
                                lastId = dat
                                break
                            }
                        }
                    }



                    // Forward scan for the opposite edge.
                    for (dat in lve.data) {

                        val id = sortID(dat)
                        if (id is String && id.length == 0) continue

                        //获取第一条和最后一条的id
                        if (showDesc) {
                            lastId = dat
                            break
                        } else {

                            nextId = dat
                            break
                        }
                    }
                }


                // The cache is read for every first page, even online, so the list fills before
                // the reply; later pages come from it only when offline or onlyDB.
                if (first || !Net.isConnected() || onlyDB) {


                    val db = getDb();

                    // Default order: descending by secondSortId then sortID, or by sortID alone.
                    var success = run<Boolean> {
                        secondSortId?.let { s ->
                            db.order { desc(s(it)); desc(sortID(it)) }

                            true
                        } ?: false

                    }

                    if (!success) {

                        db.order { desc(sortID(it)) } //  设置默认排序字段

                    }



                    where(db)


                    // Newer rows: keys above nextId in ascending order, so with nextId 9 the page
                    // starts at the smallest key above 9.
                    if (isOld == 0L) {
                        val dat = nextId

                        if (dat != null) {
                            var success = run<Boolean> {
                                secondSortId?.let { s ->
                                    db.and { moreEq(s(it), s(dat)); more(sortID(it), sortID(dat)) }.order { asc(s(it)); asc(sortID(it)) }

                                    true
                                } ?: false

                            }


                            if (!success) {

                                db.and { more(sortID(it), sortID(dat)) }.order { asc(sortID(it)) }

                            }
                        }

                    } else {
                        // Older rows: keys below lastId in descending order, so the page continues
                        // just under lastId.
                        val dat = lastId

                        if (dat != null) {
                            var success = run<Boolean> {
                                secondSortId?.let { s ->
                                    db.and { lessEq(s(it), s(dat)); less(sortID(it), sortID(dat)) }.order { desc(s(it)); desc(sortID(it)) }

                                    true
                                } ?: false

                            }

                            if (!success) {
                                db.and { less(sortID(it), sortID(dat)) }.order { desc(sortID(it)) }

                            }
                        }
                    }


                    // At most cfg.pageNum rows; showData gets the same isOld and first flags.
                    db.limit(cfg.pageNum);
                    showData(isOld, db.toArray(), first);


                }



                // When a request is made, onApiResp ends the refresh indicators; offline or with
                // onlyDB they end here.
                if (Net.isConnected() && !onlyDB) {


                    val arg = PullListData(isOld, first, lastId, nextId)

                    api(arg);
                } else {
                    pullView.RefreshHeaderComplete()
                    pullView.RefreshFooterComplete()
                }
            }

        }

        // Later pages that will make a request run initFun through cfg.runOnHttp; first pages and
        // cache-only loads run it at once on the calling thread.
        if(!first && Net.isConnected() && !onlyDB) {

            cfg.runOnHttp {

                initFun()
            }
        }else{

            initFun()
        }

    }





    /**
     * Both indicators end before anything else, so they stop on failure too.
     */
    fun onApiResp(pa: PullListData<T>, res: apiResp<*>, list: ArrayList<T>?) {

        pullView.RefreshHeaderComplete()
        pullView.RefreshFooterComplete()


        // A failed reply or a null list shows failMsg if it is non-empty and leaves the list and
        // cache untouched.
        if (res.failed() || list == null) {

            if (res.failMsg().length > 0)
                df.msg( res.failMsg())


            return
        }


        // The cached copies of the rows now shown are deleted before showData runs, because a
        // first-page showData clears lve. Unsent rows (empty id) stay.
        if (pa.first) {

            //第一页数据自动清除数据库
            if (lve.data.size < 100 ) {


                // Only when fewer than 100 rows are shown; with 100 or more, their cache copies
                // stay.
                delete(lve.data.filter { sortID(it) != "" })


            }

        }



        // Runs before the cache write, so the rows are shown even if delete throws.
        showData(pa.isOld, list, pa.first)//显示数据
        if(list.size>0) {

            val s = getDb();

           // Cache copies with these keys are removed, then the rows from this reply are written.
           delete(list)



            s.insert(list);


        }

    }

    @Throws(Exception::class)
    fun delete(list:List<T>){

        // An empty list deletes nothing.
        if(list.size>0) {
            getDb().and {

                // The runtime type of the key selects the cast; String, Long and Int keys are
                // matched with in, e.g. keys 3 and 8 give in(key, [3, 8]).
                val sortid = sortID(it)

                if (sortid is String) {

                    `in`(sortid, list.map { sortID(it) as String });

                } else if (sortid is Long) {


                    `in`(sortid, list.map { sortID(it) as Long });

                } else if (sortid is Int) {
                    `in`(sortid, list.map { sortID(it) as Int });
                }
                // with a second sort key (a group's _id), a row matches on both keys
                secondSortId?.let { s -> `in`(s(it), list.map(s)) }


            }.delete()
        }

    }

    /**
     * Wires pull-down to a full reload (first = true) and pull-up to loading older rows (isOld = 1),
     * each after a 100 ms delay. The first load is the screen's own initData(0, true).
     */
    init {
        // Runs after every property initializer, since onPullRefresh reads pullView and calls
        // initData.
        onPullRefresh()
    }
}
