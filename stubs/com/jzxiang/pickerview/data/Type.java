// Stands in for com.jzxiang.pickerview.data.Type (jzxiang TimePickerDialog): the wheel set the app asks for.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
