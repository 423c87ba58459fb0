/*
 * Builds outgoing chat messages, stores them locally and sends them to the server, uploading a
 * voice, file or picture first when the message carries one. newMsg inserts the row and reads back
 * its mid; each post method registers that mid in MsgSendTask.postTask, and sendMsgToServer
 * removes it once the server answers. On success the server's _id and ana are saved and the chat
 * and task screens refreshed. reSend goes ahead only while _id is empty and any local media file
 * still exists, and cancel deletes the row together with that file.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.TaskInfoActivity
import java.io.File
import rxaa.df.Json
import rxaa.df.df

object  SendMsg{

    /** 建立发送信息 */
    fun newMsg(gid:String , task_id : Long , f:( zz_msg ) ->kotlin.Unit ) : zz_msg{
        val m = zz_msg();
        m.gid = gid;
        m.sender = cfg.userDat.uid;
        m.last_time = cfg.now();
        m.add_time = cfg.now();
        m.task_id = task_id;
        // f runs after the defaults are set, so it can override sender, times or task_id before
        // the row is inserted.
        f(m);
        // An insert failure is only logged; it does not stop the method or reach the user.
        try {
            db.zzMsg.insert( m ) ;
        }catch (e : Throwable){
            df.logException(e,false);
        }
        // mid is the local key that the post methods pass to postTask and that cancel deletes by.
        m.mid = db.zzMsg.lastInsertId ;
        // 显示到当前聊天界面 (仅当它是消息所在的讨论组)
        val inst = ChatActivity.inst;
        if ( inst != null && inst.gid == m.gid ){
            inst.lvListViewMsg.add( m );
            inst.lvListViewMsg.update();
            // Scrolls to index size minus one, the message just added, so it is visible.
            inst.listViewMsg.smoothScrollToPosition( inst.lvListViewMsg.size() -1 ) ;
        }
        return m;
    }

    /** 发送指定的消息,不用入库 */
    fun sendMsgToServer(m : zz_msg ){
        // The queued task is removed whatever the reply; only status 1 with data counts as a
        // successful send.
        api.msgAdd( m.gid , m.fid , m.txt , m.type.toLong() , m.table , m.task_id ).async {
            MsgSendTask.postTask.removeTask( m.mid !! ) ;
            if ( it.status == 1 && it.dat != null ){
                // Saving the server _id marks the message as sent, and reSend refuses any message
                // whose _id is non-empty.
                m._id = it.dat._id ;
                m.ana = it.dat.ana ;
                db.zzMsg.update( m );
                ChatActivity.updateMsg(m);

                TaskInfoActivity.inst?.newMsg(m);

            }else{
                // 消息发送失败
                if ( it.msg.length > 0 ){
                    df.msg( it.msg );
                }
            }
        }
    }


    /**
     * Uploads the local copy, then sends a message whose txt is the voice JSON carrying the
     * returned fid.
     */
    fun postVoiceMsg(m : zz_msg , voice : MsgVoice,copyFile : File ){
        // 示例化上传任务
        val send = MsgSendTask.postTask.addTask(m.mid!!, m , true );

        apiUpload.uploadfile( copyFile , MsgType.voice )
                .progress{ itemSize :Long, estimatedSize :Long ->
                    send.setTransSize( itemSize - 1 , estimatedSize )
                }
                .start {
                    if ( it.failed() ){
                        // On a failed upload the queued task is dropped but the local row is kept.
                        send.removeTask();
                        df.msg( it.msg );
                    }else {
                        m.fid = it.dat !!;
                        // The copy is moved to the fid's location and path cleared, so the sent
                        // JSON points only at fid.
                        copyFile.renameTo(DownloadFid.fidMenu(m.fid));
                        voice.sound_id = m.fid;
                        voice.path = "";
                        //把声音插入到数据里面去
                        m.txt = Json.objToJson(voice);
                        // 封装发送消息
                        SendMsg.sendMsgToServer(m);
                    }
                }
    }

    /**
     * Same flow as postVoiceMsg, but uploads with type 0 and moves the copy to the place given by
     * attach.getMenu.
     */
    fun postFileMsg(m : zz_msg , attach : MsgAttach,copyFile : File ){

        val send = MsgSendTask.postTask.addTask(m.mid!!, m , true );

        apiUpload.uploadfile( copyFile , 0 )
                .progress{ itemSize :Long, estimatedSize :Long ->
                    send.setTransSize( itemSize - 1  , estimatedSize )
                }
                .start {
                    if ( it.failed() ){
                        // 失败,把发送任务删除
                        send.removeTask();
                        df.msg( it.msg );
                    }else{
                        // 上传成功
                        m.fid = it.dat !!;
                        val newfile = attach.getMenu( m.fid ) ;
                        copyFile.renameTo( newfile );
                        attach.path = "" ;
                        //把文件插入到数据里面去
                        m.txt = Json.objToJson(attach);
                        // 封装发送消息
                        SendMsg.sendMsgToServer(m);
                    }
                }

    }

    /**
     * Same flow as postVoiceMsg for a picture; the returned fid is stored as pic_id.
     */
    fun postPicMsg(m: zz_msg, pic: MsgPic, copyPic: File) {
        // 新建多任务队列
        val send = MsgSendTask.postTask.addTask( m.mid !! , m , true ) ;

        apiUpload.uploadfile( copyPic , MsgType.pic )
          .progress{ itemSize :Long, estimatedSize :Long ->
            send.setTransSize( itemSize - 1 , estimatedSize ) ;
         }
          .start {
              if ( it.failed() ){
                  // 上传失败
                  send.removeTask();
                  df.msg( it.msg ) ;
              }else{
                  // 成功,发送消息到服务器
                  m.fid = it.dat !!;
                  copyPic.renameTo( DownloadFid.fidMenu( m.fid ));

                  pic.pic_id = m.fid  ;
                  pic.path = "" ;
                  m.txt = Json.objToJson(pic);
                  sendMsgToServer(m);
              }
         }
    }


    fun postTextMsg(m : zz_msg ){
        // 插入发送队列
        // Text needs no upload, so it is queued with false, unlike the upload paths, and sent at
        // once.
        MsgSendTask.postTask.addTask(m.mid!! , m  ,false);

        SendMsg.sendMsgToServer(m);
    }


    //  消息转发
    fun forwardMsg(gid : String  , m : zz_msg  ){
        // 建立发送消息
        val msg = SendMsg.newMsg( gid , m.task_id ){
            // Copying fid reuses the already uploaded file, so the forwarded copy goes out through
            // the text path without another upload.
            it.type = m.type;
            it.txt = m.txt;
            it.fid = m.fid;
            it.task_id  = m.task_id;
            it.table = m.table;
        }
        // 发送到服务器
        postTextMsg(msg);
    }

    /** 再次发送消息 */
    fun reSend(m : zz_msg){

        // msg id 必须是空才能发送
        if ( m._id.length > 0 ) {
            df.msg("消息已经发送!");
            return;
        }

        // Each type is checked separately; for media the path stored in txt must be non-empty and
        // the file must still exist, or the user is told it was deleted.
        if ( m.type == MsgType.text ){
            postTextMsg( m );
        }
        if ( m.type == MsgType.voice ){
            val voice = Json.jsonToObj(  m.txt , MsgVoice() );
            val copyFile = File( voice.path );
            if ( voice.path.length < 1 || !copyFile.exists() ){
                df.msg("声音已被删除!");
                return;
            }
            postVoiceMsg( m , voice  ,copyFile);
        }
        if ( m.type == MsgType.file ){
            val f = Json.jsonToObj( m.txt , MsgAttach() );
            val copyFile = File( f.path );
            if ( f.path.length < 1 || !copyFile.exists() ){
                df.msg("文件已被删除!");
                return;
            }
            postFileMsg( m , f , copyFile );
        }
        if ( m.type == MsgType.pic ){
            val pic = Json.jsonToObj( m.txt , MsgPic() );
            val copyFile = File( pic.path );
            if ( pic.path.length < 1 || !copyFile.exists() ){
                df.msg("图片已被删除!");
                return;
            }
            postPicMsg( m , pic , copyFile );
        }
    }

    /**取消本地消息  */
    fun cancel(mModel: zz_msg) {
        // 从数据库删除
        db.zzMsg.where { eq( it.mid , mModel.mid !! ) }.delete();
        // The row is deleted first, then the chat screen is notified with the flag set.
        ChatActivity.updateMsg( mModel , true );
        // Each media type parses its own JSON shape from txt to find the local file to delete.
        if ( mModel.type == MsgType.file ){
            val f = Json.jsonToObj( mModel.txt , MsgAttach() );
            File( f.path ).delete();
        }
        if ( mModel.type == MsgType.voice ){
            val f = Json.jsonToObj( mModel.txt , MsgVoice() );
            File( f.path ).delete();
        }
        if ( mModel.type == MsgType.pic ){
            val f = Json.jsonToObj( mModel.txt , MsgPic() );
            File( f.path ).delete();
        }
    }
}
