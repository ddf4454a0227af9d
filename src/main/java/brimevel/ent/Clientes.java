/*
 * Entity for the clientes table, holding contact data, credit terms, a state and links to a client
 * type and a locality. The id has no generator and must be assigned before insert. The state is
 * kept as an integer column and exposed as TipoEstadoC, and equality and hashing use only
 * idcliente.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import brimevel.enu.TipoEstadoC;

/**
 * Clientes. The id is taken from the terminal's range when the client is created
 * (ClientesJpaController).
 */
@Entity
@Table(name = "clientes")
@XmlRootElement
@NamedQueries({
    // Clients are listed by name.
    @NamedQuery(name = "Clientes.findAll", query = "SELECT c FROM Clientes c ORDER BY c.nombre")})
public class Clientes implements Serializable {
    private static final long serialVersionUID = 1L;

    // No @GeneratedValue, so a client persisted with a null idcliente has no key.
    @Id
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idcliente", nullable = false)
    private Integer idcliente;

    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = true, length = 20)
    private String codigo;

    // Name is the only field required by validation; every other column accepts null.
    @NotNull(message = "Se debe especificar un nombre")
    @DisplayName(displayName = "Nombre", edit = true)
    @Basic(optional = false)
    @Column(name = "nombre", nullable = false, length = 75)
    private String nombre;

    @DisplayName(displayName = "NIT", edit = true)
    @Column(name = "nit", nullable = true, length = 15)
    private String nit;

    @DisplayName(displayName = "Empresa", edit = true)
    @Column(name = "empresa", nullable = true, length = 75)
    private String empresa;

    @DisplayName(displayName = "Dirección", edit = true)
    @Column(name = "direccion", nullable = true, length = 100)
    private String direccion;

    @DisplayName(displayName = "Teléfono", edit = true)
    @Column(name = "telefono", nullable = true, length = 75)
    private String telefono;

    @DisplayName(displayName = "E-mail", edit = true)
    @Column(name = "email", nullable = true, length = 50)
    private String email;

    // The three credit fields are nullable wrappers, so callers must allow for null rather than
    // zero.
    @DisplayName(displayName = "Días Crédito", edit = true)
    @Column(name = "diascredito", nullable = true)
    private Integer diascredito;

    // An Integer count, unlike limitec, which is a Double amount.
    @DisplayName(displayName = "Max. Ventas Crédito", edit = true)
    @Column(name = "maxventasc", nullable = true)
    private Integer maxventasc;

    // A Double amount; null means no limit was set, not zero.
    @DisplayName(displayName = "Límite Crédito", edit = true)
    @Column(name = "limitec", nullable = true)
    private Double limitec;

    // Stored as the integer value of TipoEstadoC; the accessors convert in both directions.
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstadoC.class)
    @Column(name = "estado", nullable = true)
    private Integer estado;

    // Optional link to the client type; the getter and setter are named getTipo and setTipo.
    @DisplayName(displayName = "Tipo", edit = true)
    @ManyToOne
    @JoinColumn(name = "idtipo", referencedColumnName = "idtipo", nullable = true)
    private TiposClientes idtipo;

    // Optional link to a locality, which may be a departamento or a municipio.
    @DisplayName(displayName = "Localidad", edit = true)
    @ManyToOne
    @JoinColumn(name = "idlocalidad", referencedColumnName = "idlocalidad", nullable = true)
    private Localidades idlocalidad;

    // No-argument constructor for JPA; the second constructor sets only the id.
    public Clientes() { }
    public Clientes(Integer idcliente) { this.idcliente = idcliente; }

    public Integer getIdcliente() {return idcliente;}
    public void setIdcliente(Integer idcliente) {this.idcliente = idcliente;}

    public String getCodigo() {return codigo;}
    public void setCodigo(String codigo) {this.codigo = codigo;}

    public String getNombre() {return nombre;}
    public void setNombre(String nombre) {this.nombre = nombre;}

    public String getNit() {return nit;}
    public void setNit(String nit) {this.nit = nit;}

    public String getEmpresa() {return empresa;}
    public void setEmpresa(String empresa) {this.empresa = empresa;}

    public String getDireccion() {return direccion;}
    public void setDireccion(String direccion) {this.direccion = direccion;}

    public String getTelefono() {return telefono;}
    public void setTelefono(String telefono) {this.telefono = telefono;}

    public String getEmail() {return email;}
    public void setEmail(String email) {this.email = email;}

    // Accessor names use DiasCredito even though the field is diascredito.
    public Integer getDiasCredito() {return diascredito;}
    public void setDiasCredito(Integer diascredito) {this.diascredito = diascredito;}

    // If the column is null this returns null, not a default state.
    public TipoEstadoC getEstado() { if ( estado != null ) return TipoEstadoC.getEnum(estado); return null; }
    // A null argument fails with NullPointerException, so the state cannot be cleared through this
    // setter.
    public void setEstado(TipoEstadoC estado) {this.estado = estado.getValue();}

    public TiposClientes getTipo() {return idtipo;}
    public void setTipo(TiposClientes tipo) {this.idtipo = tipo;}

    public Localidades getLocalidad() {return idlocalidad;}
    public void setLocalidad(Localidades localidad) {this.idlocalidad = localidad;}

    @Override
    public int hashCode() {
        // Hash depends only on the id, so changing idcliente after putting the client in a hash
        // set hides it there.
        return (idcliente != null ? idcliente.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Clientes)) return false;
        Clientes other = (Clientes) object;
        // Both ids null gives true; one null gives false; otherwise the Integer values are
        // compared, so new Clientes(5) equals any client with id 5.
        return (this.idcliente != null || other.idcliente == null) && (this.idcliente == null || this.idcliente.equals(other.idcliente));
    }

    // "nit, nombre", or just the name when nit is null, as for Proveedores.
    @Override
    public String toString() { return ( nit != null ? nit + ", " : "" )  + nombre; }
}
