/*
 * Gson TypeToken that carries the generic type ArrayList<StreamEntity>, so a JSON array can be
 * read into a list of StreamEntity.
 */
package com.zalrerex.sdk.presenter;

import com.google.gson.reflect.TypeToken;
import com.zalrerex.sdk.module.StreamEntity;

import java.util.ArrayList;

final class StreamListTypeToken extends TypeToken<ArrayList<StreamEntity>> {
}
