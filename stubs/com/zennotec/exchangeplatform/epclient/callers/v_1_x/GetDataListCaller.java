// Stand-in for the exchange-platform data-list call: the store ids waiting in a user's inbox, oldest first.
package com.zennotec.exchangeplatform.epclient.callers.v_1_x;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GetDataListCaller {

    private final String userId;
    private final List<String> dataList = new ArrayList<String>();

    public GetDataListCaller(String userId) {
        this.userId = userId;
    }

    public void call(File platform) {
        File[] stores = new File(platform, userId).listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        dataList.clear();
        if (stores == null) {
            return;
        }
        Arrays.sort(stores, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File store : stores) {
            dataList.add(store.getName());
        }
    }

    public List<String> getDataList() {
        return dataList;
    }
}
