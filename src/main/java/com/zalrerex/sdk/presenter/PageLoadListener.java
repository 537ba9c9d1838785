/*
 * Runs follow-up work once the whiteboard view finishes loading the page of one page command: it
 * may ask the presenter's page-command callback for that page's commands, and for a filled image
 * page it builds an image-insert command and feeds it back through addImageData.
 */
package com.zalrerex.sdk.presenter;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PageCmd;
import com.zalrerex.sdk.whiteboard.view.WhiteboardView;

class PageLoadListener implements WhiteboardView.LoadListener {
    private WhiteboardPresenterImpl presenter;
    private PageCmd pageCmd;

    PageLoadListener(WhiteboardPresenterImpl presenter, PageCmd pageCmd) {
        this.presenter = presenter;
        this.pageCmd = pageCmd;
    }

    @Override
    public void failure(String url, String error) {
        ZalreRexLogger.i(String.format("加载页面失败，pid:%d,url:%s", pageCmd.getPid(), url));
    }

    @Override
    public void success() {
        /**
         * 加载页面完成，执行一些操作
         */
        ZalreRexLogger.i("翻页成功");
        // The commands are requested only when playType is 1, hd is "t", dealNum is not 3 and the
        // view holds no cache for this pid.
        if (MtConfig.playType == 1 && "t".equals(pageCmd.getHd()) && pageCmd.getDealNum() != 3 && !presenter.whiteboardView.hasPageCache(pageCmd.getPid())) {
            if (presenter.pageCommandCallback != null) {
                presenter.pageCommandCallback.getPageCommand(pageCmd.getPid());
            }
            //如果是第一次初始化，而PPT又有数据，本地又没有缓存，得重新去拉取数据
            ZalreRexLogger.i("如果是第一次初始化，而PPT又有数据，本地又没有缓存，得重新去拉取数据");
        }

        /**
         * 图片铺满的时候需要插入图片指令
         */
        if (pageCmd.getPid() > 10000 && pageCmd.getDealNum() == 10) {
            ZalreRexLogger.i("图片铺满");
            presenter.whiteboardView.setImageDrawable(-1);
            // imageSeq is post-incremented, so with imageSeq at 0 this command starts "0|"
            // followed by the page URL, and the next one built gets 1.
            String data = String.format("%s|%s|001|1|1,0,0,1,-1,-1", String.valueOf(presenter.imageSeq++), pageCmd.getUrl());
            presenter.addImageData(pageCmd.getPid(), data);
        }
    }
}
