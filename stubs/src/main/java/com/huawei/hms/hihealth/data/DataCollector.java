// Stand-in for Health Kit's DataCollector (com.huawei.hms:health, not served here): which app
// writes which kind of data.
package com.huawei.hms.hihealth.data;

import android.content.Context;

public final class DataCollector {
    final String packageName;
    final DataType dataType;

    private DataCollector(String packageName, DataType dataType) {
        this.packageName = packageName;
        this.dataType = dataType;
    }

    public static final class Builder {
        private String packageName;
        private DataType dataType;

        public Builder setPackageName(Context context) {
            packageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /** 0 = raw data; the stand-in keeps every kind alike. */
        public Builder setDataGenerateType(int type) {
            return this;
        }

        public DataCollector build() {
            if (dataType == null) throw new IllegalStateException("data type not set");
            return new DataCollector(packageName, dataType);
        }
    }
}
