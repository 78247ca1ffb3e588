package com.ralnoro.smu.webinfpltfm;

import static org.junit.Assert.assertEquals;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterFactory;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.Test;

/**
 * Values at or above 2^31 through the data adapters of a MySQL/MariaDB import, which the PostgreSQL tests do not take.
 */
public class BigValueAdapterTest {

    @Test
    public void bigintAndDecimalValuesKeepAll64Bits() throws Exception {
        DataAdapterFactory factory = new DataAdapterFactory(DbVendor.MYSQL);
        // 5000000001 is above Integer.MAX_VALUE (2147483647), so any narrowing to int along the
        // way would change the value and fail these asserts.
        assertEquals(Long.valueOf(5000000001L), factory.newDataAdapter(Types.BIGINT, Types.BIGINT).getData(null, null, 5000000001L));
        assertEquals(BigDecimal.valueOf(5000000001L),
                factory.newDataAdapter(Types.BIGINT, Types.DECIMAL).getData(null, null, 5000000001L));

        // A DECIMAL id, adapted for a BIGINT column and read as an operand's id.
        Object id = factory.newDataAdapter(Types.DECIMAL, Types.BIGINT).getData(null, null, BigDecimal.valueOf(5000000001L));
        // The id's column is declared DECIMAL while the target type is BIGINT. toLong must still
        // give back all of 5000000001.
        ColumnDefinition decimalId = new ColumnDefinition();
        decimalId.setDataType(Types.DECIMAL);
        assertEquals(Long.valueOf(5000000001L), new DefaultTableImporter().toLong(decimalId, 1, id, Types.BIGINT));
    }
}
