package android.databinding;

/**
 * What the data binding compiler generates for the app: the runtime's entry mapper, holding the
 * app's own mapper.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.alsavex.lululun.DataBinderMapperImpl());
    }
}
