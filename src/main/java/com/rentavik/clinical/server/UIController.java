/*
 * Runs each server request off the main thread and hands the outcome back on the UI thread. Every
 * public method starts a new Thread, which looks up the Handler kept by the DailyRoundApplication
 * instance and makes one blocking call into Api with the caller's response object. It then posts a
 * Runnable to that Handler, which passes a result to the optional listener. In every method except
 * fetchLibraryFile, the listener gets the very response instance that went into the Api call, so
 * whatever that call stored in it is visible in onResult. The class keeps no state of its own, so
 * calls are independent and may overlap.
 */
package com.rentavik.clinical.server;

import android.content.Context;
import android.os.Handler;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.poc.POCFile;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.server.response.CommunityResponse;
import com.rentavik.clinical.server.response.ContactResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.InappMessageResponse;
import com.rentavik.clinical.server.response.LibraryFileResponse;
import com.rentavik.clinical.server.response.LibraryListResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.server.response.TopicResponse;

/**
 * This class acts as a Api call controller and result return to UI in the main thread (UI thread).
 */
public class UIController {

    /**
     * Posts a round through Api.createRound on a worker thread and reports back on the UI thread,
     * the pattern most methods below repeat. The caller may be on the main thread because the
     * network work never runs there. The method returns before the request finishes, so callers
     * must read results only inside onResult.
     */
    public static void createRound(final Context context, final RoundsResponse response, final IResultListener<RoundsResponse> listener){
        // The whole request runs inside this Runnable, so nothing below runs on the calling thread
        // except starting the thread at the end.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The cast requires the application context to be a DailyRoundApplication. With
                // any other Application class, a ClassCastException is thrown here on the worker
                // thread, the Api call is skipped and the listener is never invoked.
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                // Blocks this worker thread until Api.createRound returns. The trailing 0 is
                // passed through unchanged as the third argument, as in most calls in this class.
                Api.createRound(context, response, 0);
                // Posting only after the Api call returns means onResult sees the response in its
                // post-call state. Running it through the UI handler lets the listener touch views
                // directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed: the request still runs and only the
                        // notification is dropped.
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        // Each call creates its own unpooled thread and returns no handle to it. No request can be
        // cancelled or joined once started, and concurrent calls finish in no defined order.
        new Thread(runnable).start();
    }


    /**
     * Fetches the user through Api.getUser on a worker thread and delivers the same SignupResponse
     * to the listener on the UI thread.
     */
    public static void getUser(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                // If Api.getUser throws an unchecked exception, the worker thread ends here and
                // nothing is posted, so the listener receives no callback at all. The same holds
                // for every Api call in this class.
                Api.getUser(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Same flow as getUser but calls Api.getAccount. The SignupResponse passed in serves both as
     * the argument to the Api call and as the value handed to onResult.
     */
    public static void getAccount(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getAccount(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Reports a case as solved via Api.caseSolved. This method and the other event methods in this
     * class all take and return an EventResponse, so one listener type can serve them.
     */
    public static void caseSolved(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.caseSolved(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Same sequence as caseSolved, but calls Api.talkSolved.
     */
    public static void talkSolved(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.talkSolved(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.thankComment on a worker thread; the same EventResponse instance reaches the
     * listener once the call returns.
     */
    public static void thankComment(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.thankComment(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.thankRound with the same thread-then-post sequence as thankComment.
     */
    public static void thankRound(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.thankRound(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Delegates to Api.favouriteRound, whose spelling differs from this method's name, then
     * notifies the listener on the UI thread.
     */
    public static void favoriteRound(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.favouriteRound(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }



    /**
     * Loads a talk through Api.getTalk, sharing the RoundsResponse type with createRound and
     * getChallenges.
     */
    public static void getTalk(final Context context, final RoundsResponse response, final IResultListener<RoundsResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getTalk(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getChallenges on a worker thread and returns the RoundsResponse via the UI
     * handler.
     */
    public static void getChallenges(final Context context, final RoundsResponse response, final IResultListener<RoundsResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getChallenges(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Runs Api.updateProfile with the given SignupResponse and hands that same object to onResult
     * on the UI thread.
     */
    public static void updateProfile(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.updateProfile(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Unlike most methods here, forgotPassword, signUp and login call two-argument Api variants
     * that take no trailing int. Otherwise the thread and posting sequence is identical.
     */
    public static void forgotPassword(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                // No third argument here, in contrast to the calls that pass 0 elsewhere in this
                // class.
                Api.forgotPassword(context,response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.signUp on a worker thread. Because the listener runs on the UI thread, it can
     * update views directly from the response.
     */
    public static void signUp(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.signUp(context,response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.login in its two-argument form and reports the SignupResponse on the UI thread.
     */
    public static void login(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.login(context,response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Fetches comments through Api.getComments; getComments, addNewComment and deleteComment all
     * share the CommentResponse type.
     */
    public static void getComments(final Context context, final CommentResponse response, final IResultListener<CommentResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getComments(context,response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * The public name addNewComment maps to Api.addComment, and the response object is handed to
     * onResult after that call returns.
     */
    public static void addNewComment(final Context context, final CommentResponse response, final IResultListener<CommentResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.addComment(context,response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.addGcmDeviceId with the SignupResponse on a worker thread. The listener may be
     * null when the caller does not need the outcome.
     */
    public static void addGcmDeviceId(final Context context, final SignupResponse response, final IResultListener<SignupResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.addGcmDeviceId(context,response,0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getInappMessages. This method and the two notification methods below take an
     * InappMessageResponse and follow the same background-then-UI sequence.
     */
    public static void getInappMessages(final Context context, final InappMessageResponse response,
                                        final IResultListener<InappMessageResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getInappMessages(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.resetNotificationCount on a worker thread. This class never inspects the response,
     * so judging whether the call worked is left to the listener.
     */
    public static void resetNotificationCount(final Context context, final InappMessageResponse response,
                                        final IResultListener<InappMessageResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.resetNotificationCount(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.markNotificationRead and reports the InappMessageResponse on the UI thread.
     */
    public static void markNotificationRead(final Context context, final InappMessageResponse response,
                                        final IResultListener<InappMessageResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.markNotificationRead(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getCommunity with a CommunityResponse and hands it back on the UI thread.
     */
    public static void getCommunity(final Context context, final CommunityResponse response,
                                    final IResultListener<CommunityResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getCommunity(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getTopics; getTopics and getTags both use the TopicResponse type.
     */
    public static void getTopics(final Context context, final TopicResponse response, final IResultListener<TopicResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getTopics(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.deleteComment with a CommentResponse and then notifies the listener on the UI
     * thread.
     */
    public static void deleteComment(final Context context, final CommentResponse response, final IResultListener<CommentResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.deleteComment(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getTags on a worker thread with a TopicResponse.
     */
    public static void getTags(final Context context, final TopicResponse response, final IResultListener<TopicResponse> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getTags(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.getAgenda. This method, updateAttending and favouriteSession reuse the
     * EventResponse type seen in caseSolved.
     */
    public static void getAgenda(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.getAgenda(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.updateAttending and delivers the EventResponse once that call returns.
     */
    public static void updateAttending(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.updateAttending(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.favouriteSession on a worker thread and posts the EventResponse to the listener.
     */
    public static void favouriteSession(final Context context, final EventResponse response, final IResultListener<EventResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.favouriteSession(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Calls Api.fetchLibraryList with a LibraryListResponse. Unlike fetchLibraryFile, nothing is
     * parsed or stored here, so the listener gets the response object itself.
     */
    public static void fetchLibraryList(final Context context, final LibraryListResponse response, final IResultListener<LibraryListResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.fetchLibraryList(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * The only method here that transforms the result. After Api.fetchLibraryFile returns, it
     * parses the response content into a POCFile and writes that file's header to the local
     * database. It then passes the POCFile, not the response, to a listener typed on POCFile. The
     * listener gets null when the success flag is unset, when parsing throws, or when parsing
     * yields null, so callers must handle a null result.
     */
    public static void fetchLibraryFile(final Context context, final LibraryFileResponse response, final IResultListener<POCFile> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.fetchLibraryFile(context, response, 0);
                // Starts as null, so each failure path below leaves null as the value delivered to
                // the listener.
                POCFile pocFile = null;
                // Parsing is attempted only when the response's success flag is set; otherwise
                // responseContent is not read.
                if(response.success){
                    try {
                        // ExtractResponse.extractLibraryFile builds the POCFile from
                        // responseContent. Any exception it throws is caught just below, so the
                        // listener is still called.
                        pocFile = ExtractResponse.extractLibraryFile(response.responseContent);
                    } catch (Exception e) {
                        // The exception is only printed, so a parse failure reaches the caller
                        // only as a null result.
                        e.printStackTrace();
                    }
                    // The database write is skipped for a null result, so only parsed files are
                    // recorded.
                    if(pocFile != null){
                        // Wraps the file's header in a one-element array for
                        // DbHelper.writeFolderDetails, with false passed as given. This call runs
                        // on the worker thread and is made before the listener is posted.
                        DbHelper.writeFolderDetails(context, new LibraryHeaderModel[]{pocFile.asHeader()}, false);
                    }
                }
                // Copied into a final local because the inner Runnable can capture only final or
                // effectively final variables, and pocFile is reassigned above.
                final POCFile finalPocFile = pocFile;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            // Delivers the parsed POCFile or null, never the LibraryFileResponse
                            // itself.
                            listener.onResult(finalPocFile);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.favouriteLibFile with a LibraryFileResponse. Unlike fetchLibraryFile, it neither
     * parses nor stores anything and returns the response object itself.
     */
    public static void favouriteLibFile(final Context context, final LibraryFileResponse response, final IResultListener<LibraryFileResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.favouriteLibFile(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.addSuggestion on a worker thread and hands the LibraryFileResponse back on the UI
     * thread.
     */
    public static void addSuggestion(final Context context, final LibraryFileResponse response, final IResultListener<LibraryFileResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.addSuggestion(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Calls Api.sendContact with a ContactResponse. As in every method here, control returns to
     * the caller right after the thread starts, before the request has necessarily completed.
     */
    public static void sendContact(final Context context, final ContactResponse response, final IResultListener<ContactResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler handler = ((DailyRoundApplication) context.getApplicationContext()).getUIHandler();
                Api.sendContact(context, response, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onResult(response);
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }
}
