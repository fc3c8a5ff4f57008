// Stand-in for the open data SPARQL endpoint of Camargo: Apache Jena's embedded Fuseki with a
// spatial index (for spatial:nearby) over a Turtle file, served read-only at
// http://localhost:3030/camargo/sparql. main takes the Turtle file, by default camargo.ttl beside
// this file; as a surefire listener it starts once for the whole test run.
import org.apache.jena.fuseki.embedded.FusekiServer;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.ReadWrite;
import org.apache.jena.query.spatial.EntityDefinition;
import org.apache.jena.query.spatial.SpatialDatasetFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.lucene.store.RAMDirectory;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class CamargoEndpoint extends RunListener {
    private static final String DATA = "stubs/sparql/camargo.ttl";

    public static FusekiServer start(String turtleFile) {
        Dataset dataset = SpatialDatasetFactory.createLucene(DatasetFactory.createTxnMem(),
                new RAMDirectory(), new EntityDefinition("uri", "geo"));
        dataset.begin(ReadWrite.WRITE);
        try {
            RDFDataMgr.read(dataset, turtleFile);
            dataset.commit();
        } finally {
            dataset.end();
        }
        return FusekiServer.create().setPort(3030).setLoopback(true)
                .add("/camargo", dataset, false).build().start();
    }

    @Override
    public void testRunStarted(Description description) {
        start(DATA);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? args[0] : DATA).join();
    }
}
