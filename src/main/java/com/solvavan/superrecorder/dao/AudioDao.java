/*
 * Declares the Audio table operations: insert returning a row id, delete by entity or ids, update,
 * list all.
 */
package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.Audio;

import java.util.List;

/**
 * ROOM 数据库，audio操作接口
 */
public interface AudioDao {

    long insert(Audio audio);

    void delete(Audio audio);

    void delete(long... audios);

    void update(Audio audio);

    List<Audio> getAll();
}
