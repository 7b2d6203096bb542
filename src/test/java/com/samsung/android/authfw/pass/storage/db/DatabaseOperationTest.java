package com.samsung.android.authfw.pass.storage.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseOperationTest {

    private final DatabaseOperation operation = new DatabaseOperation() {
        @Override
        public String getTag() {
            return "test";
        }

        @Override
        public String getTableName() {
            return DBHelper.TABLE_KEY_INFO;
        }

        @Override
        public String[] getColumns() {
            return new String[0];
        }

        @Override
        public String getIdString() {
            return "_id";
        }
    };

    @Test
    public void selectionTakesEachValueAsAParameter() {
        assertEquals("appId = ?  AND userData = ? ",
                operation.buildSelection(new String[] {"appId", "userData"}));
    }
}
