package server;

import com.google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1p1beta1.StreamingRecognitionResult;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeResponse;
import com.google.cloud.speech.v1p1beta1.WordInfo;
import com.google.protobuf.Duration;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kaldi.KaldiRecognizer;
import org.kaldi.Model;

/**
 * Stand-in for Google's Cloud Speech service (v1p1beta1 StreamingRecognize over gRPC with TLS),
 * run on 127.0.0.1 for the real google-cloud-speech client. A stream must carry the access token
 * of a signed-in account of the account service (its bearer token); its audio (LINEAR16) is
 * recognized with pocketsphinx through the org.kaldi stand-in, in English whatever the language
 * asked: a final result at each utterance end and at the end of the audio, with word times from
 * the start of the stream. The server's certificate is made once per run (keytool); the client
 * trusts it through the trust store in trustStore (the javax.net.ssl.trustStore setting).
 */
public class SpeechService {
    public static final String PASSWORD = "changeit";
    static final MethodDescriptor<StreamingRecognizeRequest, StreamingRecognizeResponse> STREAMING_RECOGNIZE =
            MethodDescriptor.<StreamingRecognizeRequest, StreamingRecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName("google.cloud.speech.v1p1beta1.Speech", "StreamingRecognize"))
                    .setRequestMarshaller(ProtoUtils.marshaller(StreamingRecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoUtils.marshaller(StreamingRecognizeResponse.getDefaultInstance()))
                    .build();
    static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static File keyStore;
    public static File trustStore;

    public final LocalServer server;
    public final Server grpc;
    /** The language codes the streams asked for, in order. */
    public final List<String> languages = Collections.synchronizedList(new ArrayList<>());

    public SpeechService(LocalServer server) throws Exception {
        this.server = server;
        certificate();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        ServerServiceDefinition service = ServerServiceDefinition.builder("google.cloud.speech.v1p1beta1.Speech")
                .addMethod(STREAMING_RECOGNIZE, ServerCalls.asyncBidiStreamingCall(this::stream)).build();
        grpc = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keyManagers)).build())
                .addService(ServerInterceptors.intercept(service, new TokenCheck()))
                .build().start();
    }

    /** host:port, the value of the app.speech.endpoint setting. */
    public String endpoint() {
        return "127.0.0.1:" + grpc.getPort();
    }

    public void stop() {
        grpc.shutdownNow();
    }

    /**
     * A self-signed certificate for 127.0.0.1 (keytool), and a trust store with it, once per run.
     */
    static synchronized void certificate() throws Exception {
        if (keyStore != null) {
            return;
        }
        File dir = Files.createTempDirectory("speech-tls").toFile();
        File keys = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "speech", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("speech", store.getCertificate("speech"));
        File trusted = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trusted)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        keys.deleteOnExit();
        trusted.deleteOnExit();
        dir.deleteOnExit();
        keyStore = keys;
        trustStore = trusted;
    }

    /**
     * Lets through only calls whose bearer token is the live token of an account.
     */
    class TokenCheck implements ServerInterceptor {
        @Override
        public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
            String authorization = headers.get(AUTHORIZATION);
            boolean valid = false;
            synchronized (server.account) {
                for (AccountService.Account account : server.account.accounts.values()) {
                    if (account.token != null && ("Bearer " + account.token).equals(authorization)
                            && account.expiredTime > AccountService.now()) {
                        valid = true;
                    }
                }
            }
            if (!valid) {
                call.close(Status.UNAUTHENTICATED.withDescription("invalid access token"), new Metadata());
                return new ServerCall.Listener<Q>() {
                };
            }
            return next.startCall(call, headers);
        }
    }

    StreamObserver<StreamingRecognizeRequest> stream(StreamObserver<StreamingRecognizeResponse> out) {
        return new StreamObserver<StreamingRecognizeRequest>() {
            KaldiRecognizer recognizer;
            String language;

            @Override
            public void onNext(StreamingRecognizeRequest request) {
                if (request.hasStreamingConfig()) {
                    language = request.getStreamingConfig().getConfig().getLanguageCode();
                    languages.add(language);
                    recognizer = new KaldiRecognizer(new Model(ModelService.MODEL_DIR),
                            request.getStreamingConfig().getConfig().getSampleRateHertz());
                    return;
                }
                // Audio that arrives before any config is dropped silently, whereas Google's
                // service rejects a stream whose first message is not a streaming config.
                byte[] audio = request.getAudioContent().toByteArray();
                // Only final results are ever sent, and the config's interim_results flag is
                // ignored, unlike Google's service, which then also streams non-final hypotheses.
                if (recognizer != null && recognizer.AcceptWaveform(audio, audio.length)) {
                    send(recognizer.Result());
                }
            }

            @Override
            public void onError(Throwable t) {
                recognizer = null;
            }

            @Override
            public void onCompleted() {
                if (recognizer != null) {
                    send(recognizer.FinalResult());
                }
                out.onCompleted();
            }

            /** One final result of Vosk's JSON, none for no words. */
            void send(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    JSONArray words = result.optJSONArray("result");
                    if (result.getString("text").isEmpty() || words == null) {
                        return;
                    }
                    SpeechRecognitionAlternative.Builder alternative = SpeechRecognitionAlternative.newBuilder()
                            .setTranscript(result.getString("text")).setConfidence(0.9f);
                    double end = 0;
                    for (int i = 0; i < words.length(); i++) {
                        JSONObject word = words.getJSONObject(i);
                        end = word.getDouble("end");
                        alternative.addWords(WordInfo.newBuilder().setWord(word.getString("word"))
                                .setStartTime(duration(word.getDouble("start"))).setEndTime(duration(end))
                                .setConfidence((float) word.getDouble("conf")));
                    }
                    out.onNext(StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                            .setIsFinal(true).addAlternatives(alternative).setResultEndTime(duration(end))
                            .setLanguageCode(language)).build());
                } catch (Exception e) {
                    out.onError(Status.INTERNAL.withDescription(String.valueOf(e)).asException());
                }
            }
        };
    }

    static Duration duration(double seconds) {
        long millis = Math.round(seconds * 1000);
        return Duration.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1000000).build();
    }
}
